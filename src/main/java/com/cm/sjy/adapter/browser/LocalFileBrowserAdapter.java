/*
 * Shows local file items in a browser: image rows load the full file into a zoomable PhotoView,
 * and other rows get an open-file button. Each image load builds its own callback that records
 * success. When loading ends without success, the callback shows a small thumbnail and a failure
 * message instead of the photo view. On devices below Android 9 it also replaces that message for
 * HEIC files and hides the retry option.
 */
package com.cm.sjy.adapter.browser;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.data.http.LoadImgCallback;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;
import com.github.chrisbanes.photoview.PhotoView;

public class LocalFileBrowserAdapter extends AbsFileBrowserAdapter<LocalFileItem> {

    @Override
    protected void convertImg(final CMViewHolder helper, final LocalFileItem item) {
        super.convertImg(helper, item);
        helper.getView(R.id.stateview).setVisibility(View.GONE);
        final PhotoView photoView = (PhotoView) helper.getView(R.id.photoview);
        // An anonymous callback captures helper, item and photoView, so each bind owns its own
        // isSuccess flag for this row's load.
        LoadImgCallback callback = new LoadImgCallback(helper) {

            boolean isSuccess;

            @Override
            public void onSuccess(Drawable result) {
                super.onSuccess(result);
                isSuccess = true;
            }

            @Override
            public void onFinished() {
                super.onFinished();
                try {
                    // isSuccess is only set by onSuccess, so reaching here with false means the
                    // full image never arrived, and the row falls back to the smaller thumbnail
                    // URL.
                    if (!isSuccess) {
                        LogUtils.i("item = " + item.name + " 加载结束,可能加载失败了 = " + photoView.getDrawable());
                        helper.setVisible(R.id.txt_load_failure, true)
                                .setVisible(R.id.img_thumb, true)
                                .setVisible(R.id.photoview, false);


                        ImageView imgView = (ImageView) helper.getView(R.id.img_thumb);
                        WorkApp.finalBitmap.displayThumb(imgView, item.getThumbSmallUrl(), item, false);

                        // A null name is treated as an empty string so the extension lookup still
                        // gets a value.
                        String extension = MethodUtils.getExtensionLower(item.name == null ? "" : item.name);
                        if (extension.endsWith("heic")) {
                            // On API levels below 28 the failure text is replaced with a HEIC
                            // notice, and retry is hidden because reloading would fail the same
                            // way; on 28 and above the normal failure text and retry remain.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                helper.setText(R.id.txt_load_failure, "HEIC格式图片只支持在安卓9以上打开");
                                helper.setVisible(R.id.txt_click_retry, false);
                            }
                        }
                    }
                    LogUtils.i("isSuccess = " + isSuccess);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                }
            }

            @Override
            public void onLoading(long current, long total, boolean isDownloading) {

            }

        };
        LogUtils.i("item = " + item.name + " 加载 = " + item.getFileUrl());
        // The callback above is the only path that reports the outcome of this load back to the
        // row.
        WorkApp.finalBitmap.displayRect(photoView, item.getFileUrl(), item, callback, false);

        MultiStateView multiStateView = (MultiStateView) helper.getView(R.id.stateview);
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    protected void convertOther(CMViewHolder helper, LocalFileItem item) {
        super.convertOther(helper, item);
        helper.setText(R.id.btn_bottom, MethodUtils.getString(R.string.open_file));
    }
}
