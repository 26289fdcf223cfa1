/*
 * Stand-in for webp-android-backport's WebPFactory (native in the original, not served here).
 * Pure Java: encodes through Bitmap.compress with the platform WEBP encoder.
 */
package android.backport.webp;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class WebPFactory {

    private WebPFactory() {
    }

    /** The bitmap as WebP bytes at the given quality (0..100); empty when encoding fails. */
    @SuppressWarnings("deprecation")
    public static byte[] encodeBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.WEBP, quality, out)) {
            return new byte[0];
        }
        return out.toByteArray();
    }
}
