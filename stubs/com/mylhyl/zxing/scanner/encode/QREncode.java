/*
 * Stand-in for zxingscanner (com.mylhyl.zxing.scanner), which no registry here serves.
 * Draws a QR code into a Bitmap with zxing's QRCodeWriter: modules in one colour or a two-colour
 * gradient over a background colour, optionally with a logo (and its border) in the middle, in
 * which case the highest error correction is used so the code stays readable. The contents are
 * encoded as given (the app only encodes ParsedResultType.TEXT).
 */
package com.mylhyl.zxing.scanner.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public final class QREncode {
    private final Builder builder;

    private QREncode(Builder builder) {
        this.builder = builder;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Builder b = builder;
        if (b.contents == null || b.contents.isEmpty() || b.size <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, b.margin);
        if (b.logoBitmap != null) {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        }
        BitMatrix matrix = new QRCodeWriter().encode(b.contents, BarcodeFormat.QR_CODE, b.size, b.size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? moduleColor(x, y, width, height) : b.background;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (b.logoBitmap != null) {
            drawLogo(new Canvas(bitmap), width, height);
        }
        return bitmap;
    }

    private int moduleColor(int x, int y, int width, int height) {
        if (builder.gradientOrientation == null) {
            return builder.color;
        }
        // Start and end points of the gradient in the unit square.
        float x0;
        float y0;
        float x1;
        float y1;
        switch (builder.gradientOrientation) {
            case TOP_BOTTOM: x0 = 0; y0 = 0; x1 = 0; y1 = 1; break;
            case TR_BL: x0 = 1; y0 = 0; x1 = 0; y1 = 1; break;
            case RIGHT_LEFT: x0 = 1; y0 = 0; x1 = 0; y1 = 0; break;
            case BR_TL: x0 = 1; y0 = 1; x1 = 0; y1 = 0; break;
            case BOTTOM_TOP: x0 = 0; y0 = 1; x1 = 0; y1 = 0; break;
            case BL_TR: x0 = 0; y0 = 1; x1 = 1; y1 = 0; break;
            case LEFT_RIGHT: x0 = 0; y0 = 0; x1 = 1; y1 = 0; break;
            default: x0 = 0; y0 = 0; x1 = 1; y1 = 1; break;
        }
        float px = width > 1 ? x / (float) (width - 1) : 0;
        float py = height > 1 ? y / (float) (height - 1) : 0;
        float dx = x1 - x0;
        float dy = y1 - y0;
        float t = ((px - x0) * dx + (py - y0) * dy) / (dx * dx + dy * dy);
        t = Math.max(0f, Math.min(1f, t));
        int s = builder.gradientStart;
        int e = builder.gradientEnd;
        return Color.argb(
                Math.round(Color.alpha(s) + (Color.alpha(e) - Color.alpha(s)) * t),
                Math.round(Color.red(s) + (Color.red(e) - Color.red(s)) * t),
                Math.round(Color.green(s) + (Color.green(e) - Color.green(s)) * t),
                Math.round(Color.blue(s) + (Color.blue(e) - Color.blue(s)) * t));
    }

    private void drawLogo(Canvas canvas, int width, int height) {
        Bitmap logo = builder.logoBitmap;
        float border = builder.logoBorder * builder.density;
        float left = (width - logo.getWidth()) / 2f;
        float top = (height - logo.getHeight()) / 2f;
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(builder.logoBorderColor);
        if (builder.logoBorderType == QRLogoBorderType.CIRCLE) {
            float radius = Math.min(logo.getWidth(), logo.getHeight()) / 2f;
            float cx = width / 2f;
            float cy = height / 2f;
            if (border > 0) {
                canvas.drawCircle(cx, cy, radius + border, borderPaint);
            }
            BitmapShader shader = new BitmapShader(logo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix m = new Matrix();
            m.setTranslate(left, top);
            shader.setLocalMatrix(m);
            Paint logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            logoPaint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, logoPaint);
        } else {
            if (border > 0) {
                canvas.drawRect(left - border, top - border, left + logo.getWidth() + border,
                        top + logo.getHeight() + border, borderPaint);
            }
            canvas.drawBitmap(logo, left, top, null);
        }
    }

    public static final class Builder {
        private final float density;
        private String contents;
        private int size;
        private int margin = 4;
        private int color = Color.BLACK;
        private int background = Color.WHITE;
        private int gradientStart;
        private int gradientEnd;
        private GradientDrawable.Orientation gradientOrientation;
        private ParsedResultType parsedResultType = ParsedResultType.TEXT;
        private Bitmap logoBitmap;
        private float logoBorder;
        private int logoBorderColor = Color.WHITE;
        private QRLogoBorderType logoBorderType;

        public Builder(Context context) {
            density = context.getResources().getDisplayMetrics().density;
        }

        public Builder setContents(String contents) {
            this.contents = contents;
            return this;
        }

        /** Width and height of the bitmap in px. */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        /** Quiet zone around the code, in modules. */
        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            this.gradientOrientation = null;
            return this;
        }

        public Builder setQrBackground(int background) {
            this.background = background;
            return this;
        }

        /**
         * Modules shaded from startColor to endColor; orientation is the index of the direction
         * in GradientDrawable.Orientation (0 TOP_BOTTOM, 1 TR_BL, 2 RIGHT_LEFT, 3 BR_TL,
         * 4 BOTTOM_TOP, 5 BL_TR, 6 LEFT_RIGHT, 7 TL_BR).
         */
        public Builder setGradientColors(int startColor, int endColor, int orientation) {
            GradientDrawable.Orientation[] values = GradientDrawable.Orientation.values();
            this.gradientStart = startColor;
            this.gradientEnd = endColor;
            this.gradientOrientation = values[Math.max(0, Math.min(orientation, values.length - 1))];
            return this;
        }

        public Builder setParsedResultType(ParsedResultType type) {
            this.parsedResultType = type;
            return this;
        }

        /** Logo drawn at its own size in the middle of the code. */
        public Builder setLogoBitmap(Bitmap logo) {
            this.logoBitmap = logo;
            return this;
        }

        /** Border width around the logo, in dp. */
        public Builder setLogoBorder(float border) {
            this.logoBorder = border;
            return this;
        }

        public Builder setLogoBorderColor(int color) {
            this.logoBorderColor = color;
            return this;
        }

        public Builder setLogoBorderType(QRLogoBorderType type) {
            this.logoBorderType = type;
            return this;
        }

        public QREncode build() {
            return new QREncode(this);
        }
    }
}
