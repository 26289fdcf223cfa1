/*
 * Lists download tasks in two row layouts, finished and downloading, chosen by each bean's item
 * type. convert picks an icon from the link type and MIME type, and maps the task status to a
 * progress-bar state, status text and speed line. It also writes back onto the bean whether its
 * download control may be clicked. Selection lives in selectBean. setSelect and clearSelect post
 * EventBus events with the selected count and the all-selected state, while setSelectAll only
 * refreshes the list.
 */
package com.cm.sjy.ui.bt.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.bean.bt.BtTaskBean;
import com.cm.sjy.event.SelectAllEvent;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMExtensionUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.CombinedProgressBar;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BtTaskListAdapter extends BaseMultiItemQuickAdapter<BtTaskBean, BaseViewHolder> {

    /**
     * These item type values are paired with row layouts in the constructor.
     */
    public interface ItemType {
        public int FINISHED = 1; // 下载完成
        public int DOWNLOADING = 2; // 下载中
    }

    /**
     * Link-type codes are compared with getFileType in convert to choose the default icon. HTTP
     * and any unmatched code keep the HTTP icon.
     */
    public static final int ED2k = 0;

    public static final int HTTP = 1;

    public static final int BT = 2;

    public static final int FTP = 3;
    public static final int THUNDER = 4;

    /**
     * Holds the beans the user has ticked. Membership is tested with contains, so it follows
     * BtTaskBean's equality.
     */
    private List<BtTaskBean> selectBean = new ArrayList<>();
    public boolean edit = false;

    public BtTaskListAdapter(List<BtTaskBean> data) {
        super(data);
        // 下载完成 1
        addItemType(ItemType.FINISHED, R.layout.item_bt_task_downloadfinish);
        // 下载中 2
        addItemType(ItemType.DOWNLOADING, R.layout.item_bt_task_downloading);
    }

    @Override
    protected void convert(BaseViewHolder helper, BtTaskBean item) {
        // In edit mode each row shows a checkbox, ticked when its bean is in selectBean, and the
        // progress bar is hidden.
        helper.setText(R.id.txt_file_name, item.getFileName()).setVisible(R.id.cb_selected, isEdit())
                .setChecked(R.id.cb_selected, selectBean.contains(item))
                // 编辑时隐藏进度条
                .setVisible(R.id.pb, !isEdit());

        // Becomes true when the icon is derived from the MIME type. It then keeps BT tasks that
        // are downloading, paused or failed from getting a clickable download control.
        boolean isType = false;

        int iconRes = R.drawable.download_http;
        if (item.getFileType() == BT) {
            iconRes = R.drawable.download_bt;
        } else if (item.getFileType() == ED2k) {
            iconRes = R.drawable.download_ed2k;
        } else if (item.getFileType() == FTP) {
            iconRes = R.drawable.download_ftp;
        } else if (item.getFileType() == THUNDER) {
            iconRes = R.drawable.download_thunder;
        }

        String cmType = item.getMime_type();

        // The MIME-based icon replaces the link-type icon only when both the file name and the
        // MIME type are non-empty. Image, video and audio types get fixed icons before the suffix
        // lookup is tried.
        if (StringUtils.isEmptyOrNull(item.getFileName()) || StringUtils.isEmptyOrNull(cmType)) {
        } else {
            isType = true;
            if (cmType.startsWith("image/")) {
                iconRes = R.drawable.type_image;
            } else if (cmType.startsWith("video/")) {
                iconRes = R.drawable.type_video;
            } else if (cmType.startsWith("audio/")) {
                iconRes = R.drawable.type_music;
            } else {
                String fileName = "" + item.getFileName();
                String suffix = MethodUtils.getExtensionUpper(fileName);
                iconRes = CMExtensionUtils.getInstance().getDrawableIdV2(cmType, suffix);
            }
        }
        helper.setImageResource(R.id.img_thumb, iconRes);

        String state = "";
        boolean finish = false;
        boolean visibleSpeed = false;
        boolean downloadCanClick = false;

        String title = MethodUtils.getString(R.string._status_wait);

        CombinedProgressBar pb = helper.getView(R.id.pb);

        // Downloading leaves the status text empty and shows speed instead. Success also leaves it
        // empty, because the finished row shows time and size.
        switch (item.getStatus()) {
            // 本地
            case Constants.BtTaskState.STATUS_WAIT: // 0:排队中
                downloadCanClick = true;
                state = MethodUtils.getString(R.string._status_queuing);
                pb.setState(CombinedProgressBar.State.WAIT, 0);
                break;
            case Constants.BtTaskState.STATUS_DOWN_BT_FILE: // 1:下载种子
                state = MethodUtils.getString(R.string._status_download_bt);
                pb.setState(CombinedProgressBar.State.RUNNING, 0);
                break;
            case Constants.BtTaskState.STATUS_DOWNLOADING: // 2:下载中
                pb.setState(CombinedProgressBar.State.RUNNING, (int) item.getProgress());
                visibleSpeed = true;
                helper.setText(R.id.txt_speed, CMConvertUtils.speed(item.getSpeed()));
                // A BT task whose icon came from its link type, with no usable MIME type, keeps
                // its download control clickable.
                if (item.getFileType() == BT && !isType) {
                    downloadCanClick = true;
                }
                break;
            case Constants.BtTaskState.STATUS_PAUSE: // 3:暂停
                state = MethodUtils.getString(R.string._status_pause);
                pb.setState(CombinedProgressBar.State.STOPPED, 0);
                if (item.getFileType() == BT && !isType) {
                    downloadCanClick = true;
                }
                break;
            case Constants.BtTaskState.STATUS_MOVING: // 4:移动文件中
                state = MethodUtils.getString(R.string._status_moving);
                pb.setState(CombinedProgressBar.State.RUNNING, (int) item.getProgress());
                break;
            case Constants.BtTaskState.STATUS_FAIL: // 5:错误状态
                String des;
                // Codes outside 1 to 9 fall to the default and show the unknown-error text, which
                // is the same text as code 4.
                switch (item.getException()) {
                    case 1:
                        // 网络异常
                        des = MethodUtils.getString(R.string.bt_list_exception_net);
                        break;
                    case 2:
                        // 下载种子失败
                        des = MethodUtils.getString(R.string.bt_list_exception_download_torrent_fail);
                        break;
                    case 3:
                        // 没有可用空间；
                        des = MethodUtils.getString(R.string.bt_list_exception_no_space);
                        break;
                    case 4:
                        // 未知状态
                        des = MethodUtils.getString(R.string.bt_list_exception_unknowed);
                        break;
                    case 6:
                        // 解码失败
                        des = MethodUtils.getString(R.string.bt_list_exception_decode_fail);
                        break;
                    case 7:
                        // 无版权
                        des = MethodUtils.getString(R.string.bt_list_exception_no_copyright);
                        break;
                    case 9:
                        // 建立连接资源失败
                        des = MethodUtils.getString(R.string.bt_list_exception_connect_fail);
                        break;
                    case 8:
                        // 没有资源
                        des = MethodUtils.getString(R.string.bt_list_exception_no_source);
                        break;
                    case 5:
                        // 移动文件失败
                        des = MethodUtils.getString(R.string.bt_task_exception_move_fail);
                        break;
                    default:
                        // 未知状态
                        des = MethodUtils.getString(R.string.bt_list_exception_unknowed);
                        break;
                }
                state = des;
                pb.setState(CombinedProgressBar.State.ERROR, 0);
                if (item.getFileType() == BT && !isType) {
                    downloadCanClick = true;
                }
                break;
            case Constants.BtTaskState.STATUS_SUCCESS: // 6:下载完成
                finish = true;
                pb.setState(CombinedProgressBar.State.FINISHED, 0);
                break;
            default:
                // An unrecognised status shows the waiting text.
                state = title;
                break;
        }

        // The result is stored on the bean, so it can be read from the data without rebinding.
        // Success is always clickable; every other status uses the flag set in the switch.
        if (item.getStatus() == Constants.BtTaskState.STATUS_SUCCESS) {
            item.setDownloadCanClick(true);
        } else {
            if (downloadCanClick) {
                item.setDownloadCanClick(true);
            } else {
                item.setDownloadCanClick(false);
            }
        }

        // Finished rows show one line with the finish time and the total size. Other rows show
        // received over total, or the unknown-size text when both sizes are 0 or less.
        if (finish) {
            helper.setGone(R.id.txt_des2, false).setGone(R.id.txt_des, true);
            helper.setText(R.id.txt_des, String.format("%1$s   %2$s",
                    MethodUtils.formatCurrentTime5(item.getFinishedTime()), CMConvertUtils.byte2FitMemorySize(item.getSize())));
        } else {
            helper.setGone(R.id.txt_des2, true).setGone(R.id.txt_des, false);
            if (item.getSize() > 0 || item.getRecvSize() > 0) {
                helper.setText(R.id.txt_des2, CMConvertUtils.byte2FitMemorySize(item.getRecvSize()) + "/" + CMConvertUtils.byte2FitMemorySize(item.getSize()));
            } else {
                helper.setText(R.id.txt_des2, R.string.unknowed_size);
            }
        }
        // The state icon is hidden for every row. The right-hand layout is then registered for
        // child clicks, so the adapter's child-click listener receives taps on it.
        helper.setText(R.id.txt_state, state).setVisible(R.id.txt_speed, visibleSpeed).setVisible(R.id.img_state, false);

        // 开放所有按钮
        helper.addOnClickListener(R.id.layout_right);
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    /**
     * 是否已全选
     *
     * @return
     */
    public boolean isSelectedAll() {
        // Compares getItemCount with the number of selected beans. With no rows and nothing
        // selected it is also true.
        return getItemCount() == getSelectCount();
    }

    public void setSelectAll(boolean isChecked) {
        // With null or empty data nothing happens, so an earlier selection is not cleared.
        // Otherwise the selection is replaced with all rows or none and the list is refreshed, but
        // no selection events are posted.
        if (mData != null && mData.size() > 0) {
            selectBean.clear();
            if (isChecked) {
                selectBean.addAll(mData);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes by callers alter the
     * selection.
     */
    public List<BtTaskBean> getSelect() {
        return selectBean;
    }

    public int getSelectCount() {
        return selectBean != null ? selectBean.size() : 0;
    }

    /**
     * Also tells EventBus listeners that the count is 0 and not everything is selected.
     */
    public void clearSelect() {
        if (selectBean != null) {
            selectBean.clear();
            notifyDataSetChanged();

            EventBus.getDefault().post(new SelectedNumChangeEvent(0));
            EventBus.getDefault().post(new SelectAllEvent(false));
        }
    }

    /**
     * Toggles the bean at the given data position, which must be a valid index into getData. It
     * then posts the all-selected state and the new count.
     */
    public void setSelect(int postion) {
        BtTaskBean bean = getData().get(postion);
        if (selectBean.contains(bean)) {
            selectBean.remove(bean);
        } else {
            selectBean.add(bean);
        }

        EventBus.getDefault().post(new SelectAllEvent(isSelectedAll()));
        EventBus.getDefault().post(new SelectedNumChangeEvent(selectBean.size()));

        notifyDataSetChanged();
    }

}
