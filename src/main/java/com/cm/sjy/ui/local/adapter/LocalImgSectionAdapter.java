/*
 * Binds local photo sections for the album grid. Thumbnails load through WorkApp.finalBitmap, GIFs
 * are tagged by path suffix and videos by MIME type. Files missing from the app's sync list get a
 * badge that spins only for the file the running auto-upload task is sending. Headers split their
 * text across two fields and show a select-all box in edit mode.
 */
package com.cm.sjy.ui.local.adapter;

import android.view.View;
import android.widget.ImageView;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.upload.AutoUploadTasks;
import com.cm.sjy.data.source.remote.upload.BaseUploadTask;
import com.cm.sjy.ui.local.bean.LocalImgSectionBean;
import com.cm.sjy.utils.AnimHelper;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.List;

public class LocalImgSectionAdapter extends PictureSectionAdapter<LocalImgSectionBean> {

    public LocalImgSectionAdapter(List<LocalImgSectionBean> list) {
        // Items use the layout fixed in PictureSectionAdapter; the list starts null and the
        // fragment supplies data later.
        super(R.layout.local_img_section_header, list);
    }


    @Override
    protected void displayImg(ImageView imageView, LocalImgSectionBean section) {
        try {
            XPhoto t = section.t;
            WorkApp.finalBitmap.displayLocalXPhoto(imageView, t);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

    @Override
    protected void convert(CMViewHolder holder, LocalImgSectionBean item) {
        super.convert(holder, item);
        View viewById = holder.getView(R.id.img_gif);
        if (viewById != null) {
            // The suffix check is case-sensitive, so a path ending in ".GIF" shows no tag.
            if (!StringUtils.isEmptyOrNull(item.t.getFile_path()) && item.t.getFile_path().endsWith(".gif")) {
                viewById.setVisibility(View.VISIBLE);
            } else {
                viewById.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 选中的本地文件，带上本次上传使用的网络策略
     */
    public List<XPhoto> getSelectItem(NetworkStrategy networkStrategy) {
        // Sets the strategy on each returned XPhoto and returns that same list, so the upload
        // carries the network choice per file.
        List<XPhoto> list = getSelectItem();
        for (XPhoto xPhoto : list) {
            xPhoto.setNetworkStrategy(networkStrategy);
        }
        return list;
    }

    @Override
    protected void setDotVisible(ImageView imgVideoPlay, ImageView imgUploaded, LocalImgSectionBean section) {
        try {
            XPhoto appFile = section.t;
            MethodUtils.setVisible(imgVideoPlay, "video/*".equals(appFile.getMimeType()));
            if (!WorkApp.workApp.getSyncList().contains(appFile.getFile_path())) { // 没同步
                MethodUtils.setVisible(imgUploaded, true);
                checkUploadAnim(imgUploaded, section);
            } else {
                MethodUtils.setVisible(imgUploaded, false);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

    /**
     * The badge has three states. With auto-upload off it shows the not-in-sync-list icon. With it
     * on it shows the sync icon, rotating only when this file matches the current task's file.
     */
    private void checkUploadAnim(ImageView imgUploaded, LocalImgSectionBean section) {
        if (AutoUploadTasks.getInstance().isAutoUpload()) {
            BaseUploadTask currentTask = AutoUploadTasks.getInstance().getCurrentTask(null);
            boolean uploading = false;
            if (currentTask != null) {
                XPhoto photo = currentTask.getmPhoto();
                if (photo != null) {
                    // Prefixing an empty string turns a null path into "null", so the comparison
                    // never throws.
                    uploading = ("" + photo.getFile_path()).equals("" + section.t.getFile_path());
                }
            }
            if (uploading) {
                imgUploaded.setImageResource(R.drawable.menu_sync);
                // Clearing first restarts the rotation instead of stacking it on a running one.
                imgUploaded.clearAnimation();
                imgUploaded.startAnimation(AnimHelper.createRotateAnimation(1000));
            } else {
                imgUploaded.clearAnimation();
                imgUploaded.setImageResource(R.drawable.menu_sync);
            }
        } else {
            imgUploaded.setImageResource(R.drawable.local_no_in_synclist);
            imgUploaded.clearAnimation();
        }
    }


    @Override
    protected void convertHead(CMViewHolder convertView, LocalImgSectionBean section) {
        try {
            // A header with exactly one space, like "left right", fills both fields. Any other
            // shape puts the whole header in txt_time.
            String[] split = section.header.split(" ");
            if (split.length == 2)
                convertView.setText(R.id.txt_time, split[0]).setText(R.id.txt_time2, split[1]);
            else
                convertView.setText(R.id.txt_time, section.header);
            // The header checkbox shows only in edit mode, and its clicks reach the fragment as
            // header child clicks.
            convertView.setVisible(R.id.cb_head_selected, isEdited).addOnClickListener(R.id.cb_head_selected);
            boolean selectedAll = isSelectedAll(section.sectionId);
            ImageView cb = convertView.getView(R.id.cb_head_selected);
            cb.setSelected(selectedAll);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

    @Override
    protected void refreshHeaderView(CMViewHolder viewHolder, boolean selected) {
        try {
            ImageView cb = viewHolder.getView(R.id.cb_head_selected);
            cb.setSelected(selected);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

}
