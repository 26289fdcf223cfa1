/*
 * Draws a ring-shaped progress indicator. A background arc runs from startAngle across sweepAngle
 * degrees, and a gradient arc over it covers the fraction progress/max of that span. Colors,
 * width, angles, max and the starting progress come from XML attributes in the constructor, and
 * the starting progress also becomes the floor for later setProgress calls. setMigrationError
 * switches both arcs to the error color set.
 */
package com.cm.sjy.ui.datamigration.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

/**
 * 数据迁移的进度条
 */

public class MigrationProgressView extends View {

    /**
     * 画笔对象
     */
    private Paint paint;

    /**
     * 圆环的颜色
     */
    private int roundColor;

    /**
     * 圆环进度的颜色
     */
    private int roundProgressColor;

    /**
     * Two-stop gradient for the progress arc: the progress color at full alpha, then the same
     * color at half alpha.
     */
    private int[] roundProgressColors;


    /**
     * 圆环的宽度
     */
    private float roundWidth;


    /**
     * 圆环值
     */
    private int max;

    /**
     * 开始的角度
     */
    private int startAngle;


    /**
     * 跨过的角度
     */
    private int sweepAngle;

    /**
     * 当前进度  存储的值不是角度，是对应的max值
     */
    private double progress;

    /**
     * 最小进度，保存的也不是角度，是对应的max值
     */
    private double minProgress;


    /**
     * Error-state colors, used by onDraw in place of the normal ones while isError is true.
     */
    private int roundProgressColorError;
    private int[] roundProgressColorsError;
    private int roundColorError;

    private boolean isError = false;

    public MigrationProgressView(Context context) {
        this(context, null);
    }

    public MigrationProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Replaces the alpha byte of baseColor with alpha scaled to 0-255 and clamped, and keeps the
     * RGB bits. For example, 0.5f with 0xFF00FF00 gives (int)127.5 = 127 = 0x7F, so the result is
     * 0x7F00FF00; the addition acts like OR because the two parts share no bits.
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }

    @SuppressLint("Recycle")
    public MigrationProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MigrationProgressView);

        //获取自定义属性和默认值
        roundColor = mTypedArray.getColor(R.styleable.MigrationProgressView_roundColor, Color.RED);
        roundColorError = mTypedArray.getColor(R.styleable.MigrationProgressView_roundColorError, Color.RED);
        roundProgressColor = mTypedArray.getColor(R.styleable.MigrationProgressView_roundProgressColor, Color.GREEN);
        roundProgressColors = new int[]{roundProgressColor, getColorWithAlpha(0.5f, roundProgressColor)};
        roundProgressColorError = mTypedArray.getColor(R.styleable.MigrationProgressView_roundProgressColorError, Color.GREEN);
        roundProgressColorsError = new int[]{roundProgressColorError, getColorWithAlpha(0.5f, roundProgressColorError)};
        roundWidth = mTypedArray.getDimension(R.styleable.MigrationProgressView_roundWidth, 5);
        max = mTypedArray.getInteger(R.styleable.MigrationProgressView_max, 100);
        startAngle = mTypedArray.getInt(R.styleable.MigrationProgressView_startAngle, 0);
        sweepAngle = mTypedArray.getInt(R.styleable.MigrationProgressView_sweepAngle, 0);
        progress = mTypedArray.getInteger(R.styleable.MigrationProgressView_progress, 0);
        // The starting progress is also kept as the lower bound that setProgress raises smaller
        // values to.
        minProgress = progress;
        mTypedArray.recycle();
    }


    /**
     * Redraws with invalidate, so unlike setProgress this must be called on the UI thread.
     */
    public void setMigrationError(boolean error) {
        isError = error;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*
         * 画最外层的大圆环
         */
        paint.setShader(null);
        paint.setColor(isError ? roundColorError : roundColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setStrokeCap(Paint.Cap.ROUND);  //设置圆角
        paint.setAntiAlias(true);  //消除锯齿

        // Strokes are centred on the path, so the bounds are inset by half the stroke width;
        // without this the outer half of the ring would be clipped at the view edges.
        float center = roundWidth / 2f;
        RectF rect = new RectF(center, center, getWidth() - center, getHeight() - center);
        canvas.drawArc(rect, startAngle, sweepAngle, false, paint);

        /*
         * 画进度百分比
         */
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setColor(isError ? roundProgressColorError : roundProgressColor);
        paint.setStyle(Paint.Style.STROKE);
        if (progress != 0.0) {

            //计算实际进度
            double sweep = sweepAngle * progress / max;
            if (sweep >= sweepAngle){
                sweep = sweepAngle;
            }
            SweepGradient sweepGradient = new SweepGradient(canvas.getWidth() / 2, canvas.getHeight() / 2, isError ? roundProgressColorsError : roundProgressColors, null);
            Matrix matrix = new Matrix();
            // A SweepGradient starts at 0 degrees (three o'clock) around the centre. Rotating it
            // by startAngle - 10 places the seam, where the faded end meets full color, 10 degrees
            // behind the arc start, so the arc and its round start cap begin in full color and
            // fade along the sweep.
            matrix.setRotate(startAngle - 10, canvas.getWidth() / 2, canvas.getHeight() / 2);
            sweepGradient.setLocalMatrix(matrix);
            paint.setShader(sweepGradient);
            canvas.drawArc(rect, startAngle, (float) sweep, false, paint);
        }

    }

    /**
     * 获取进度最大值
     */
    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Zero is accepted; only negative values throw.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized double getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(double progress) {
        LogUtils.i("setProgress：" + progress);
        // Negative input throws before any clamping, then the value is raised to minProgress and
        // lowered to max. With minProgress 10 and max 100, 5 becomes 10 and 150 becomes 100.
        // postInvalidate queues the redraw on the UI thread, so worker threads may call this.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress < minProgress) {
            progress = minProgress;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }


    /**
     * 获取进度圆环的颜色
     */
    public int getCircleColor() {
        return roundColor;
    }

    /**
     * 设置进度圆环的颜色
     */
    public void setCircleColor(int roundColor) {
        this.roundColor = roundColor;
    }

    /**
     * 获取进度的颜色
     */
    public int getCircleProgressColor() {
        return roundProgressColor;
    }

    /**
     * 设置进度的颜色
     */
    public void setCircleProgressColor(int roundProgressColor) {
        this.roundProgressColor = roundProgressColor;
        postInvalidate();
    }

    /**
     * 获取圆环的宽度
     */
    public float getRoundWidth() {
        return roundWidth;
    }

    /**
     * 设置圆环的宽度
     */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
