/*
 * Binds download-task rows in the transfer list: each DownloadInfoSection becomes a thumbnail, a
 * name, a CombinedProgressBar state and status/size texts. Single-file rows are drawn straight
 * from the section's own DownloadInfo. Directory rows register a one-shot LoadTaskCallback on the
 * fragment's download manager and fill in later from the first child task's state. The row view is
 * tagged with its section so a late callback can tell whether the view has since been reused.
 * getWaitString and fileSize build the status and size texts, and the static thumbSmallUrl
 * resolves a single thumbnail URL for the image loader.
 */
package com.cm.sjy.ui.transfers.adapter;

import android.widget.ImageView;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.DownloadInfoSection;
import com.cm.sjy.data.source.remote.download.DownloadInfo;
import com.cm.sjy.data.source.remote.download.LoadTaskCallback;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.download.TaskState;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.p2p.httpserver.ParserUrlOnP2P;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMFileUrlUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.CMImageUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.CombinedProgressBar;
import com.cm.weixiangji.R;

import java.util.List;

public class DownloadESAdapter extends AbsTaskESAdapter<DownloadInfoSection> {

    @Override
    protected void convert(final CMViewHolder helper, final DownloadInfoSection item) {
        super.convert(helper, item);
        // The tag is checked in the async callback below; without it a recycled view could be
        // overwritten with another section's directory status.
        helper.itemView.setTag(R.id.txt_file_name, item);
        try {
            AbsFileItem t = item.t;
            final boolean isDIr = !item.mTaskInfo.isFile;
            final TaskState state = item.mTaskInfo.state;
            final long fileLength = item.mTaskInfo.fileLength;
            // Rows in the finished section ask for the finished-file thumbnail variant; the
            // returned item is also used for the video play icon.
            AbsFileItem absFileItem = thumbSmallUrl(t, item.sectionId == TaskState.FINISHED.value());
            CMImageUtils.displayImg(((ImageView) helper.getView(R.id.img_thumb)), absFileItem);
            CombinedProgressBar pb = helper.getView(R.id.pb);
            final CharSequence fileName = fileName(isDIr, item.mTaskInfo.filename, item.mNum);
            helper.setText(R.id.txt_file_name, fileName)
                    .setVisible(R.id.img_video_play, CMFileUtils.isVideo(absFileItem.getMime_type()));
            if (!absFileItem.isFile) {
                // For a directory section with state 1, the finished look is set right away; the
                // callback below then only refreshes the name.
                if (item.state == 1) {
                    pb.setState(CombinedProgressBar.State.FINISHED, 0);
                    helper.setText(R.id.txt_des, CMFileUtils.getFileDes(item.t));
                }
                // Directory rows show the state of their first child task once tasks are loaded
                absTaskRVFragment.downloadManager().setCallback(new LoadTaskCallback<DownloadInfo>() {
                    @Override
                    public void onLoadedTask(List<DownloadInfo> infoList) {
                        // The callback removes itself on first delivery, so each bind causes at
                        // most one update; a later bind registers a new one.
                        absTaskRVFragment.downloadManager().removeCallback(this);
                        if (helper.itemView.getTag(R.id.txt_file_name) != item) {
                            return;
                        }
                        // Only state -1 looks up a child task. Any other state besides 1 leaves
                        // the row as it was set before the load.
                        if (item.state == 1) {
                            helper.setText(R.id.txt_file_name, fileName);
                        } else if (item.state == -1) {
                            helper.setText(R.id.txt_file_name, fileName);
                            DownloadInfo childDownLoadInfo = absTaskRVFragment.downloadManager().getChildDownLoadInfo(item.mTaskInfo.taskId);
                            // No child task found: the directory is shown as stopped with no size
                            // text, and item.start is cleared.
                            if (childDownLoadInfo == null) {
                                String des = MethodUtils.getString(R.string.stopped);
                                pb.setState(CombinedProgressBar.State.STOPPED, 0);
                                item.start = false;
                                helper.setVisible(R.id.txt_des_filesize, false);
                                helper.setText(R.id.txt_des, des)
                                        .setTextColor(R.id.txt_des, mContext.getColor(R.color.sub_txt));
                                return;
                            }
                            // From here the progress bar tracks the child task's uuid, not the
                            // directory's, so later progress updates match the child.
                            pb.setTaskUUid(childDownLoadInfo.uuid);
                            String des;
                            switch (childDownLoadInfo.state) {
                                case STARTED:
                                    int progress;
                                    String speed = absTaskRVFragment.downloadManager().getSpeed(childDownLoadInfo);
                                    des = getWaitString(childDownLoadInfo, speed);
                                    progress = absTaskRVFragment.downloadManager().getProgress(childDownLoadInfo);
                                    pb.setState(CombinedProgressBar.State.RUNNING, progress);
                                    // item.start is true for STARTED and WAITING children and
                                    // false otherwise, so it mirrors whether the child is still
                                    // active.
                                    item.start = true;
                                    break;
                                case WAITING:
                                    des = MethodUtils.getString(R.string.waiting);
                                    des = getWaitString(childDownLoadInfo, des);
                                    pb.setState(CombinedProgressBar.State.WAIT, 0);
                                    item.start = true;
                                    break;
                                case ERROR:
                                    des = MethodUtils.getString(R.string.error);
                                    // Errors in directories get an extra hint appended after a
                                    // full-width comma instead of the child's message.
                                    des = des + "，" + MethodUtils.getString(R.string.transfers_error_dir);
                                    pb.setState(CombinedProgressBar.State.ERROR, 0);
                                    item.start = false;
                                    break;
                                default:
                                    des = MethodUtils.getString(R.string.stopped);
                                    int p = absTaskRVFragment.downloadManager().getProgress(childDownLoadInfo);
                                    pb.setState(CombinedProgressBar.State.STOPPED, p);
                                    item.start = false;
                                    break;
                            }
                            helper.setVisible(R.id.txt_des_filesize, childDownLoadInfo.state != TaskState.FINISHED)
                                    .setText(R.id.txt_des_filesize, fileSize(childDownLoadInfo.state, childDownLoadInfo, childDownLoadInfo.fileLength));
                            helper.setText(R.id.txt_des, des)
                                    .setTextColor(R.id.txt_des, mContext.getColor(childDownLoadInfo.state == TaskState.ERROR ? R.color.red : R.color.sub_txt));
                        }
                    }

                }).findAll();
                // Directory rows stop here; the single-file code below never runs for them.
                return;
            }
            pb.setTaskUUid(item.mTaskInfo.uuid);
            String des;
            switch (state) {
                // WAITING shares its branch with every state not listed, so an unknown state is
                // drawn as waiting with zero progress.
                case WAITING:
                default:
                    des = MethodUtils.getString(R.string.waiting);
                    des = getWaitString(item.mTaskInfo, des);
                    pb.setState(CombinedProgressBar.State.WAIT, 0);
                    break;
                case STARTED:
                    String speed = absTaskRVFragment.downloadManager().getSpeed(item.mTaskInfo);
                    // A running task shows its speed, unless getWaitString replaces it with a
                    // network-wait text.
                    des = getWaitString(item.mTaskInfo, speed);
                    int progress = absTaskRVFragment.downloadManager().getProgress(item.mTaskInfo);
                    pb.setState(CombinedProgressBar.State.RUNNING, progress);
                    break;
                case FINISHED:
                    des = CMFileUtils.getFileDes(item.t);
                    pb.setState(CombinedProgressBar.State.FINISHED, 0);
                    break;
                case STOPPED:
                    des = MethodUtils.getString(R.string.stopped);
                    int p = absTaskRVFragment.downloadManager().getProgress(item.mTaskInfo);
                    pb.setState(CombinedProgressBar.State.STOPPED, p);
                    break;
                case ERROR:
                    des = MethodUtils.getString(R.string.error);
                    // A non-empty task message replaces the generic error text.
                    if (!StringUtils.isEmptyOrNull(item.mTaskInfo.message)) {
                        des = item.mTaskInfo.message;
                    }
                    pb.setState(CombinedProgressBar.State.ERROR, 0);

                    break;
            }
            helper.setText(R.id.txt_des, des)
                    .setVisible(R.id.txt_des_filesize, true)
                    .setText(R.id.txt_des_filesize, fileSize(state, item.mTaskInfo, fileLength));
            helper.setTextColor(R.id.txt_des, mContext.getColor(state == TaskState.ERROR ? R.color.red : R.color.sub_txt));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }


    /**
     * The checks run in order and the last match wins. With Wi-Fi-only set, no Wi-Fi and also no
     * network, the result is the network-wait text, not the Wi-Fi one. Device 102 being offline
     * counts as no network unless the fragment reports an exlin action.
     */
    private String getWaitString(DownloadInfo taskInfo, String defaultString) {
        String des = defaultString;
        if (taskInfo.networkStrategy == NetworkStrategy.ONLY_WIFI && !WorkApp.isWifiNetWork()) {
            des = MethodUtils.getString(R.string.waiting_wifi);
        }
        if (WorkApp.isNoNetWork() || (!InfoTransLogic.getInstance().deviceIsOnline(102) && !absTaskRVFragment.isExlinAction())) {
            des = MethodUtils.getString(R.string.waiting_network);
        }
        return des;
    }


    /**
     * Returns "" for finished tasks and for directories of unknown length; a file of unknown
     * length gets the unknown-size text. Otherwise it gives "current/total", or just the total
     * while the current amount still formats as "0.0B".
     */
    private String fileSize(TaskState state, DownloadInfo mTaskInfo, long fileLength) {
        if (state == TaskState.FINISHED) {
            return "";
        }
        String filesize;
        if (fileLength <= 0) {
            if (!mTaskInfo.isFile) {
                return "";
            }
            filesize = MethodUtils.getString(R.string.unknowed_size);
        } else {
            filesize = absTaskRVFragment.downloadManager().getCurrent(mTaskInfo);
            if ("0.0B".equals(filesize)) {
                filesize = CMConvertUtils.byte2FitMemorySize(fileLength);
            } else {
                filesize += "/" + CMConvertUtils.byte2FitMemorySize(fileLength);
            }
        }
        return filesize;
    }

    public static AbsFileItem thumbSmallUrl(AbsFileItem absFileItem, boolean isFinish) {
        // Items with no positive file id get all four thumbnail fields cleared and are returned
        // unchanged, so no thumbnail is requested for them.
        if (absFileItem != null && absFileItem.getFileId() <= 0) {
            absFileItem.thumbSmallUrl$Lan = null;
            absFileItem.thumbSmallUrl$Wan = null;
            absFileItem.thumbSmallUrl$Local = null;
            absFileItem.thumbBigUrl$Local = null;
            return absFileItem;
        }
        AbsFileItem thumb = CMFileUrlUtils.thumbSmallUrl(absFileItem, isFinish);
        String thumbSmallUrl = thumb.getThumbSmallUrl();
        // With no small-thumbnail URL, one is derived from the WAN file URL: a distal connection
        // swaps the "getFile" path for "getImages". Otherwise a LAN thumbnail URL is built from
        // the MD5 parsed out of that URL.
        if (StringUtils.isEmptyOrNull(thumbSmallUrl)) {
            if (InfoTransLogic.getInstance().isDistal()) {
                thumbSmallUrl = thumb.fileUrl$Wan.replace("getFile", "getImages");
            } else if (thumb instanceof BaseFileItem) {
                thumbSmallUrl = CMFileUrlUtils.getThumbSmallUrl$Lan(new ParserUrlOnP2P(thumb.fileUrl$Wan).getMD5(), (BaseFileItem) thumb);
            } else {
                thumbSmallUrl = CMFileUrlUtils.getThumbSmallUrl$Lan(new ParserUrlOnP2P(thumb.fileUrl$Wan).getMD5(), null);
            }
        }
        // All four fields get the same URL, so whichever one the loader reads gives the same small
        // thumbnail.
        thumb.thumbSmallUrl$Lan = thumbSmallUrl;
        thumb.thumbSmallUrl$Wan = thumbSmallUrl;
        thumb.thumbSmallUrl$Local = thumbSmallUrl;
        thumb.thumbBigUrl$Local = thumbSmallUrl;
        return thumb;
    }

}
