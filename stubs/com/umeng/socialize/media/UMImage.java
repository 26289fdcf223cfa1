/*
 * Stand-in for the umeng share SDK's image media (com.umeng.socialize, not served here).
 * Plain stand-in: nothing is ever shared, so the image is not loaded; only the compress format
 * the app sets is kept.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public UMImage(Context context, int resourceId) {
    }
}
