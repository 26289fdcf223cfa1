/*
 * Binds XPhoto rows in the upload file picker, showing the name without its extension, the
 * uppercased extension, a type icon chosen from mime type and extension, and a checkbox. The
 * checkbox starts from membership in listSelect. For fileType 1 rows it is then overwritten by
 * FilesFragment.isDirActionSelected on the file path. Directory rows get a folder icon and can
 * hide the checkbox through canSelectDir, while image and video rows try a loaded thumbnail. Paths
 * found in WorkApp's sync list get a dot mark, and any exception during binding is logged and
 * leaves the row partly bound.
 */
package com.cm.sjy.ui.upload.files.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.ui.upload.files.FilesFragment;
import com.cm.sjy.utils.CMExtensionUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.List;

/**
 * 手机空间文件选择
 */

public class SelectUploadFileAdapter extends BaseQuickAdapter<XPhoto, CMViewHolder> {


    /**
     * Held by reference, and membership uses XPhoto.equals via contains; null means nothing is
     * selected.
     */
    private List<XPhoto> listSelect;

    public SelectUploadFileAdapter(List<XPhoto> data,
                                   List<XPhoto> listSelect) {
        super(R.layout.item_select_upload_audio, data);
        this.listSelect = listSelect;
    }

    // 判断是否能选择目录
    private boolean canSelectDir = true;

    /**
     * Only rows bound after this call reflect the new value; rows already on screen keep their old
     * state until they are rebound.
     */
    public void setCanSelectDir(boolean canSelectDir) {
        this.canSelectDir = canSelectDir;
    }

    @Override
    protected void convert(CMViewHolder holder, XPhoto item) {
        try {
            String name = item.getFile_name();
            // name + "" keeps the helpers from receiving null; a null name becomes the string
            // "null".
            String extension = MethodUtils.getExtensionUpper(name + "");
            String fileName = MethodUtils.getFileName(name + "");

            // This icon is also the fallback when an image or video has no display path.
            int thumb_resid = CMExtensionUtils.getInstance().getDrawableIdV2(item.getMimeType(), extension);

            boolean isSelected = false;
            if (listSelect != null && listSelect.contains(item)) {
                isSelected = true;
            }

            holder.setText(R.id.txt_file_name, fileName + "")
                    .setImageResource(R.id.img_thumb, thumb_resid)
                    .setText(R.id.txt_mimetype, extension + "")
                    .setChecked(R.id.cb_selected, isSelected);
            // In fileType 1 lists an item with isFile false is treated as a directory.
            if (item.getFileType() == 1) {
                // 表示目录
                if (!item.isFile()) {
                    holder.setImageResource(R.id.img_thumb, R.drawable.type_folder)
                            .setVisible(R.id.txt_mimetype, false);
                    // With canSelectDir false the folder has no checkbox. Otherwise its checked
                    // state comes from FilesFragment by path, replacing the listSelect result.
                    if (!canSelectDir) {
                        holder.setVisible(R.id.cb_selected, false);
                    } else {
                        holder.setChecked(R.id.cb_selected, FilesFragment.isDirActionSelected(item.getFile_path()));
                    }
                } else {
                    // Images and videos use a loaded thumbnail when a display path exists,
                    // otherwise the type icon. A null mime type keeps the type icon.
                    if (item.getMimeType() != null && (item.getMimeType().contains("image/") || item.getMimeType().contains("video/"))) {

                        String displayPath = WorkApp.finalBitmap.getDisplayPath(item);

                        if (StringUtils.isEmptyOrNull(displayPath)) {
                            holder.setImageResource(R.id.img_thumb, thumb_resid);
                        } else {
                            WorkApp.finalBitmap.display((ImageView) holder.getView(R.id.img_thumb), displayPath);
                        }

                    }
                    // Both views are made visible again because recycled rows may come from a
                    // directory that hid them.
                    holder.setVisible(R.id.cb_selected, true)
                            .setVisible(R.id.txt_mimetype, true);

                    // File rows in fileType 1 lists also take their check state from FilesFragment
                    // by path, not from listSelect.
                    holder.setChecked(R.id.cb_selected, FilesFragment.isDirActionSelected(item.getFile_path()));
                }
            } else {
                // Other file types keep the checkbox state from listSelect.
                if (item.getMimeType() != null && (item.getMimeType().contains("image/") || item.getMimeType().contains("video/"))) {
                    String displayPath = WorkApp.finalBitmap.getDisplayPath(item);
                    if (StringUtils.isEmptyOrNull(displayPath)) {
                        holder.setImageResource(R.id.img_thumb, thumb_resid);
                    } else {
                        WorkApp.finalBitmap.display((ImageView) holder.getView(R.id.img_thumb), displayPath);
                    }

                }
                holder.setVisible(R.id.cb_selected, true)
                        .setVisible(R.id.txt_mimetype, true);
            }


            // Checkbox taps go to the adapter's child-click listener; the checked state shown is
            // whatever the next bind computes.
            holder.addOnClickListener(R.id.cb_selected);


            // The mark is shown only when the exact file path string is in WorkApp's sync list.
            boolean isExsit = WorkApp.workApp.getSyncList().contains(item.getFile_path());
            holder.setImageResource(R.id.img_mark, R.drawable.dot_device)
                    .setVisible(R.id.img_mark, isExsit);


        } catch (Exception e) {
            // Views set before the failure stay as they are, so a recycled row can show partly
            // stale data.
            LogUtils.e(e.toString());
            return;
        }

    }

}
