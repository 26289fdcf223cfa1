/*
 * Stand-in for TiffDecoder (a native TIFF decoder, not served here).
 * Decodes through BitmapFactory.decodeFile, so it reads whatever formats the platform decodes.
 * Left out: TIFF decoding itself (the platform has no TIFF decoder, so a real .tif gives null).
 */
package com.tiffdecoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class TiffDecoder {

    public Bitmap getTiffBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
