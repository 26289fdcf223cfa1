/*
 * Shows a popup that sums up a finished automatic backup: a thumbnail of the last uploaded file,
 * the start and end times, and a message built from the section's count. The constructor finds the
 * task's last upload, first in the map cached by CompleteESAdapter and otherwise through
 * UploadManager. It copies that upload's details into the section's item before filling the views.
 * The view fields and the close handler are bound by xUtils injection in onCreateContentView.
 */
package com.cm.sjy.ui.transfers.complete;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.data.source.remote.upload.UploadInfo;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.ui.transfers.adapter.CompleteESAdapter;
import com.cm.sjy.utils.CMImageUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

import wspeer.R;

public class AutoBackFinishPop extends BasePopupWindow {
    public AutoBackFinishPop(Activity context, CompleteInfoSection section) {
        super(context);
        setAlignBackground(false);

        UploadInfo mTaskInfo = (UploadInfo) section.mTaskInfo;

        // Both times start at the task's creation time. The end time changes to completeAt only
        // when a last upload is found, so with none the popup shows the same time twice.
        long start = mTaskInfo.createdAt;
        long end = mTaskInfo.createdAt;
        UploadInfo lastUploadInfo;
        if (CompleteESAdapter.map.containsKey(mTaskInfo.uuid)) {
            lastUploadInfo = CompleteESAdapter.map.get(mTaskInfo.uuid);
        } else {
            lastUploadInfo = UploadManager.getInstance().loadAutoLastBackUpInfo(mTaskInfo);
        }
        // When no last upload is found, section.t keeps its existing values and the thumbnail is
        // drawn from them.
        if (lastUploadInfo != null) {
            // This writes into the caller's section object, so the new file type, path and time
            // stay on it after the popup closes.
            section.t.isFile = true;
            section.t.mime_type = lastUploadInfo.getMimeType();
            section.t.fileUrl$Local = lastUploadInfo.filePath;
            section.t.createTime = lastUploadInfo.createdAt;
            end = lastUploadInfo.completeAt;
        }
        CMImageUtils.displayImgTransfer(img_thumb, section.t);
        layout_start_time.setText(MethodUtils.format_yyyy_MM_dd_HH_mm_ss(start));
        layout_end_time.setText(MethodUtils.format_yyyy_MM_dd_HH_mm_ss(end));
        // The section's mNum fills the placeholder in the format string.
        content.setText(StringUtils.formatStr(com.cm.weixiangji.R.string.upload_file_tip6, section.mNum));
    }

    @ViewInject(com.cm.weixiangji.R.id.img_thumb)
    ImageView img_thumb;
    @ViewInject(com.cm.weixiangji.R.id.layout_start_time)
    TextView layout_start_time;
    @ViewInject(com.cm.weixiangji.R.id.layout_end_time)
    TextView layout_end_time;
    @ViewInject(R.id.content)
    TextView content;

    @Override
    public View onCreateContentView() {
        View view = createPopupById(com.cm.weixiangji.R.layout.dialog_pop_backup_finish);
        // Binds the @ViewInject fields and the @Event click handler to the views of the inflated
        // layout.
        x.view().inject(this, view);
        return view;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.IN)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.OUT)
                .toShow();
    }

    @Event({R.id.close})
    private void onClick(View v) {
        // A fast repeat tap on the same view id is dropped.
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        if (v.getId() == com.cm.weixiangji.R.id.close) {
            dismiss();
        }
    }
}
