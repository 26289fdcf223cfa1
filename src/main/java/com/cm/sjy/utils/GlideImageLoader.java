/*
 * Adapts Glide to the image picker's ImageLoader interface; only displayImage loads anything,
 * while preview display and cache clearing do nothing.
 */
package com.cm.sjy.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cm.weixiangji.R;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // Loads the local file at the requested size, fit-centered, with view_image while loading
        // and on error; disk caching is off, so nothing is written to Glide's disk cache.
        Glide.with(activity)//配置上下文
                .load(new File(path))//图片地址
                .apply(new RequestOptions()
                .placeholder(R.drawable.view_image)//缺省图
                .error(R.drawable.view_image)//出错图
                .override(width, height)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(imageView);//目标ImageView
    }
    @Override
    public void displayImagePreview(Activity activity, String path, final ImageView imageView, int width, int height) {
    }
    @Override
    public void clearMemoryCache() {
    }


}
