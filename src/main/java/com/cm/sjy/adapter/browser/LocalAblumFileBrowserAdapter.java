/*
 * Binds locally stored XPhoto items to one of five row layouts and loads each kind of item into
 * its row. A MultiTypeDelegate picks the type of each item, and the constructor maps each type
 * number to a layout, so the numbers in getItemType and registerItemType must stay in step. Image
 * rows are drawn through WorkApp.finalBitmap with a LocalLoadImgCallback. That callback keeps
 * whether the load succeeded and, once loading ends, swaps in the failure text and thumbnail if it
 * did not. Video rows show a centred thumbnail and forward clicks on the play button, and other
 * rows get an open-file button label.
 */
package com.cm.sjy.adapter.browser;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.data.http.LoadImgCallback;
import com.cm.sjy.utils.CMExtensionUtils;
import com.cm.sjy.utils.FinalBitmap;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

public class LocalAblumFileBrowserAdapter extends AbsFileBrowserAdapter<XPhoto> {

    public LocalAblumFileBrowserAdapter() {
        super(null);

        setMultiTypeDelegate(new MultiTypeDelegate<XPhoto>() {
            @Override
            protected int getItemType(XPhoto t) {
                // The file path is tested before the MIME type, so "scan.tif" with type
                // "image/tiff" returns 3 rather than 1, while "scan.TIF" is not caught here
                // because endsWith is case-sensitive.
                String mimeType = t.getMimeType();

                //判断是否为以tif结尾,不管这个文件类型是什么 优先判断 tif
                if (t.getFile_path().endsWith("tif")) {
                    return 3;
                }

                if (mimeType.startsWith("image/")) {
                    return 1;
                } else if (mimeType.startsWith("video/")) {
                    return 2;
                } else if (mimeType.startsWith("audio/")) {
                    return 4;
                } else if (CMExtensionUtils.getInstance().canOnlineEdit(t.name)) {
                    return 5;
                } else {
                    return 3;
                }
            }
        });

        // Type 4 (audio) uses the fragment_audio layout, and type 3 is the shared layout for tif
        // files and every unmatched type.
        getMultiTypeDelegate()
                .registerItemType(1, R.layout.item_file_browser_img)
                .registerItemType(2, R.layout.item_file_browser_video)
                .registerItemType(4, R.layout.fragment_audio)
                .registerItemType(5, R.layout.item_file_browser_doc)
                .registerItemType(3, R.layout.item_file_browser_other);
    }

    @Override
    protected void convertImg(CMViewHolder helper, XPhoto item) {
        super.convertImg(helper, item);
        helper.getView(R.id.stateview).setVisibility(View.GONE);
        ImageView photoView = (ImageView) helper.getView(R.id.photoview);
        // The display path comes from FinalBitmap for this item, and the callback carries the
        // holder so a failed load can change this same row.
        WorkApp.finalBitmap.displayRect(photoView, FinalBitmap.getInstance().getDisplayPath(item, true), item, new LocalLoadImgCallback(helper), false);
        MultiStateView multiStateView = (MultiStateView) helper.getView(R.id.stateview);
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    protected void convertVideo(CMViewHolder helper, XPhoto item) {
        // Registering the play button as a child click lets the adapter's item-child click
        // listener receive taps on it.
        helper.addOnClickListener(R.id.img_video_play);

        helper.setVisible(R.id.txt_tag, false);

        ImageView photoView = (ImageView) helper.getView(R.id.img_video_thumb);
        String videoThumbUrl = FinalBitmap.getInstance().getDisplayPath(item);
        WorkApp.finalBitmap.displayVideoThumbFixCenter(photoView, videoThumbUrl, item, null, false);
    }

    @Override
    protected void convertOther(CMViewHolder helper, XPhoto item) {
        super.convertOther(helper, item);
        helper.setText(R.id.btn_bottom, MethodUtils.getString(R.string.open_file));
    }

    /**
     * Each image load gets its own instance, so isSuccess describes a single load and cannot leak
     * between rows.
     */
    private class LocalLoadImgCallback extends LoadImgCallback {

        boolean isSuccess;
        CMViewHolder helper;

        public LocalLoadImgCallback(CMViewHolder holder) {
            super(holder);
            helper = holder;
        }

        @Override
        public void onSuccess(Drawable result) {
            super.onSuccess(result);
            isSuccess = true;
        }

        @Override
        public void onFinished() {
            super.onFinished();
            try {
                // onFinished runs whether or not onSuccess ran, so a false flag here means no
                // drawable arrived, and the row swaps the photo view for the thumbnail and the
                // failure text.
                if (!isSuccess) {
                    helper.setVisible(R.id.txt_load_failure, true)
                            .setVisible(R.id.img_thumb, true)
                            .setVisible(R.id.photoview, false);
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

    }
}
