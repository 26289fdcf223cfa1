/*
 * Turns a base64 cover string into a Bitmap. Any Throwable during decoding, out-of-memory
 * included, yields null, and so do bytes BitmapFactory cannot read as an image.
 */
package com.cm.sjy.ui.musicplaylist.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 歌单封面以 base64 保存,这里转回图片
 */
public class MPLBitmapUtil {

    /**
     * 解析失败返回 null
     */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
