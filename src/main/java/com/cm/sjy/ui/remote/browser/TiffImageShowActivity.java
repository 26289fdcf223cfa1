/*
 * Shows a TIFF image in a zoomable PhotoView. startActivity passes the file path in the
 * "Intent_photo_url" extra, and initView reads it back, decodes it with TiffDecoder and sets the
 * bitmap on the view.
 */
package com.cm.sjy.ui.remote.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.weixiangji.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.tiffdecoder.TiffDecoder;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description Tiff图片展示界面
 */
public class TiffImageShowActivity extends BaseSupportActivity {

    @ViewInject(R.id.photoview)
    PhotoView photoView;



    @Override
    protected void initToolbar(View root) {
        super.initToolbar(root);
        setBack();
    }

    public static void startActivity(Context context, String photoUrl) {
        Intent intent = new Intent(context, TiffImageShowActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Intent_photo_url", photoUrl);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // Decoding runs in a task delayed by 100 ms. Any Throwable, including out-of-memory while
        // decoding, is only printed, which leaves the view without an image.
        x.task().postDelayed(() -> {
            try {
                TiffDecoder tiffDecoder = new TiffDecoder();
                Bitmap tiffBitmap = tiffDecoder
                        .getTiffBitmap(getIntent().getStringExtra("Intent_photo_url"));
                photoView.setAdjustViewBounds(true);
                photoView.setImageBitmap(tiffBitmap);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }, 100);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_tiff_image;
    }
}
