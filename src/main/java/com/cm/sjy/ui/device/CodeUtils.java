/*
 * Builds QR code bitmaps with QREncode, either black on white or in a gradient, with an optional
 * logo in the middle. Both builders return null for empty text or when encoding throws.
 * getScaleLogo first shrinks the logo to a fifth of the code's size.
 */
package com.cm.sjy.ui.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.google.zxing.client.result.ParsedResultType;
import com.mylhyl.zxing.scanner.encode.QREncode;
import com.mylhyl.zxing.scanner.encode.QRLogoBorderType;

public class CodeUtils {
    /**
     * The bitmap is w pixels wide with no margin; h is used only to size the logo.
     */
    public static Bitmap createImage(String text, int w, int h, Bitmap logo) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        Bitmap scaleLogo;
        try {
            scaleLogo = getScaleLogo(logo, w, h);
            //配置参数
            QREncode.Builder qrEncode = new QREncode.Builder(WorkApp.getInstance())
                    .setColor(MethodUtils.getColor(R.color.black))
                    .setQrBackground(Color.WHITE)
                    .setMargin(0)
                    .setParsedResultType(ParsedResultType.TEXT)
                    .setContents(text)
                    .setSize(w);
            if (scaleLogo != null) {
                qrEncode.setLogoBitmap(scaleLogo)
                        .setLogoBorder(1f)
                        .setLogoBorderColor(Color.WHITE)
                        .setLogoBorderType(QRLogoBorderType.CIRCLE);
            }
            return qrEncode.build().encodeAsBitmap();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap getScaleLogo(Bitmap logo, int w, int h) {
        //修改中间二维码logo大小
        if (logo == null) return null;
        Matrix matrix = new Matrix();
        // Fits the logo into a fifth of the target size and keeps its aspect ratio by using the
        // smaller factor for both axes. With w = h = 500 and a 200 by 100 logo, sx is 0.5 and sy
        // is 1.0, so both become 0.5 and the logo ends up 100 by 50.
        float sx = (float) 1 / 5 * w / logo.getWidth();
        float sy = (float) 1 / 5 * h / logo.getHeight();
        sx = Math.min(sx, sy);
        sy = Math.min(sx, sy);
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
    }


    /**
     * Same as createImage, except the code is drawn with a fixed two-color gradient instead of
     * black on white.
     */
    public static Bitmap createImageGradientColors(String text, int w, int h, Bitmap logo) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        Bitmap scaleLogo;
        try {
            scaleLogo = getScaleLogo(logo, w, h);
            //配置参数
            QREncode.Builder qrEncode = new QREncode.Builder(WorkApp.getInstance())
                    .setGradientColors(0xFFF64BF5, 0xFF0A41FF, 3)
                    .setMargin(0)
                    .setParsedResultType(ParsedResultType.TEXT)
                    .setContents(text)
                    .setSize(w);
            if (scaleLogo != null) {
                qrEncode.setLogoBitmap(scaleLogo)
                        .setLogoBorder(1f)
                        .setLogoBorderColor(Color.WHITE)
                        .setLogoBorderType(QRLogoBorderType.CIRCLE);
            }
            return qrEncode.build().encodeAsBitmap();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
