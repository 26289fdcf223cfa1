/*
 * Stand-in for zxingscanner (com.mylhyl.zxing.scanner), which no registry here serves.
 * The camera preview and live decoding are a device and are not rebuilt here: this view only
 * draws the scanner screen (dark background, scan frame with the moving laser line while
 * resumed, and the tip text) and never reports a scan by itself. toggleLight switches the
 * camera torch through CameraManager where the device has one.
 */
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class ScannerView extends FrameLayout {
    private static final String TAG = "ScannerView";

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private ScannerOptions options = new ScannerOptions.Builder().build();
    private OnScannerCompletionListener listener;
    private Drawable laser;
    private boolean resumed;
    private int laserTop;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setBackgroundColor(0xFF000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        tipPaint.setTextAlign(Paint.Align.CENTER);
        tipPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /** Receives the scan results (none come from the live view in this stand-in). */
    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
        laser = options.laserLineResId != 0 ? ContextCompat.getDrawable(getContext(), options.laserLineResId) : null;
        tipPaint.setColor(options.tipTextColor);
        invalidate();
    }

    public void onResume() {
        resumed = true;
        laserTop = 0;
        invalidate();
    }

    public void onPause() {
        resumed = false;
    }

    /** Torch on or off; a device without a flash unit leaves it as it is. */
    public void toggleLight(boolean on) {
        // Below Android 6.0, where CameraManager.setTorchMode does not exist, this stub leaves the
        // torch unchanged, while the library switches the flash through the camera it holds open.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            for (String id : manager.getCameraIdList()) {
                Boolean flash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    manager.setTorchMode(id, on);
                    return;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            Log.w(TAG, "torch not available: " + e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (options.scanFullScreen) {
            frame.set(0, 0, w, h);
        } else {
            int side = Math.min(w, h) * 2 / 3;
            frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            canvas.drawRect(frame, framePaint);
        }
        if (laser != null && resumed && frame.height() > 0) {
            int lineHeight = Math.max(laser.getIntrinsicHeight(), 1);
            laser.setBounds(frame.left, frame.top + laserTop, frame.right, frame.top + laserTop + lineHeight);
            laser.draw(canvas);
            laserTop += Math.max(options.laserMoveSpeed, 1);
            if (laserTop + lineHeight > frame.height()) {
                laserTop = 0;
            }
            postInvalidateOnAnimation();
        }
        if (options.tipText != null && !options.tipText.isEmpty()) {
            float gap = tipPaint.getTextSize();
            float y;
            if (options.scanFullScreen) {
                y = options.tipTextToFrameTop ? 3 * gap : h - 3 * gap;
            } else {
                y = options.tipTextToFrameTop ? frame.top - gap : frame.bottom + 2 * gap;
            }
            canvas.drawText(options.tipText, w / 2f, y, tipPaint);
        }
    }
}
