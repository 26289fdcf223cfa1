/*
 * Draws a progress bar as two gradient bands, a tall upper band over a thin bottom strip, with a
 * state icon near the right edge. Callers pick the state and percent through the setState
 * overloads and bind a task key with setTaskUUid. onDraw then turns the percent into a pixel
 * width. While RUNNING, the drawn width moves toward that target by 10 pixels per frame,
 * invalidating until it gets there. Each drawn width is saved under the task key in a static map
 * that every instance shares, so a view bound again to a task resumes from its last width.
 */
package com.cm.sjy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.cm.weixiangji.R;

import java.util.concurrent.ConcurrentHashMap;

public class CombinedProgressBar extends View {

    public enum State {RUNNING, STOPPED, WAIT, ERROR,FINISHED}

    private State state;
    private Bitmap centerIcon;
    /**
     * Shared by every instance and kept across rebinding; any bar set FINISHED clears the entries
     * of all tasks, not just its own.
     */
    static ConcurrentHashMap<String,Integer> mProgressWidthMap=new ConcurrentHashMap();

    int[] colorsTop = new int[]{
            Color.parseColor("#1062E0A9"),
            Color.parseColor("#0862E0A9"),
            Color.parseColor("#1462E0A9")
    };
    //     开始颜色、中间颜色、结束颜色
    float[] positionTop = new float[]{0f, 0.5f, 1f};

    int[] colors = new int[]{
            Color.parseColor("#104BC690"),
            Color.parseColor("#504BC690"),
            Color.parseColor("#49C48E")
    };
    //     开始颜色、中间颜色、结束颜色
    float[] position = new float[]{0f, 0.5f, 1f};
    int width = 0;
    int bar_bottom_height;
    int height = 0;
    /**
     * Width actually drawn while RUNNING; it trails the target width and catches up 10 pixels per
     * frame.
     */
    private int lastPorgressWidth = 0;
    /**
     * Percent of the view width, turned into pixels in onDraw; with width 400 and 25, the bar is
     * 100 pixels long.
     */
    int mProgress = 0;
    String taskUUID="";
    /**
     * Pixel gap between the icon's right edge and the view's right edge.
     */
    private int cpbar_rightIcon_padding;

    /**
     * When true, the icon is drawn turned by 180 degrees.
     */
    private boolean isUpload=false;
    /* 画笔 */
    private Paint mPaintTop, mPaintBottom;

    /**
     * Without attributes the bar takes the attribute defaults and sets up its paints.
     */
    public CombinedProgressBar(Context context) {
        this(context, null);
    }

    public CombinedProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CombinedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CombinedProgressBar);
        // 默认 底部状态条高度3dp
        bar_bottom_height = getResources().getDimensionPixelSize(typedArray.getResourceId(R.styleable.CombinedProgressBar_cpbar_bar_bottom_height, R.dimen.dp3));
        // 中心图标距离 右边的距离
        cpbar_rightIcon_padding = getResources().getDimensionPixelSize(typedArray.getResourceId(R.styleable.CombinedProgressBar_cpbar_right_icon_padding, R.dimen.dp18));
        // 初始进度
        int state = typedArray.getInteger(R.styleable.CombinedProgressBar_cpbar_start_progress, 0);
        // The state is always set to STOPPED here, and cpbar_start_progress is used only as the
        // initial progress.
        setState(com.cm.sjy.widget.CombinedProgressBar.State.STOPPED, state);

        mPaintTop = new Paint();
        mPaintBottom = new Paint();

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Read on every frame because drawProgress uses the height field to place the bottom
        // strip.
        width = getWidth();
        height = getHeight();

        if (centerIcon != null) {
            // The turned copy is rebuilt on every draw; either way the icon sits at width minus
            // icon width minus padding and is centred vertically, e.g. 400 - 40 - 54 = 306.
            if(isUpload){
                Matrix matrix = new Matrix();
                matrix.postScale(1, 1);
                matrix.postRotate(-180); //旋转-180度
                Bitmap createBitmap = Bitmap.createBitmap
                        (centerIcon, 0, 0, centerIcon.getWidth(), centerIcon.getHeight(), matrix, true);
                canvas.drawBitmap(createBitmap, width - centerIcon.getWidth() - cpbar_rightIcon_padding, getHeight() / 2 - centerIcon.getHeight() / 2, mPaintTop);
            }else {
                canvas.drawBitmap(centerIcon, width - centerIcon.getWidth() - cpbar_rightIcon_padding, getHeight() / 2 - centerIcon.getHeight() / 2, mPaintTop);
            }
        }

        // Multiplying before dividing keeps integer precision: 400 * 25 / 100 = 100, whereas 25 /
        // 100 would give 0.
        int progressWidth = width * mProgress / 100;

        if (state == State.RUNNING&&taskUUID!=null) {
            // 进度回退时直接跳到当前值，否则每帧前进10像素
            if(lastPorgressWidth>progressWidth){
                lastPorgressWidth=progressWidth;
            }
            drawProgress(canvas, lastPorgressWidth);
            // invalidate asks for another frame only while the target is not yet reached, so the
            // animation stops by itself; the cap keeps the bar inside the view.
            if (lastPorgressWidth < progressWidth) {
                lastPorgressWidth=lastPorgressWidth+10;
                if (lastPorgressWidth
                        > width) {
                    lastPorgressWidth = width;
                }
                invalidate();
            }
        } else if (state == State.ERROR||state == State.FINISHED) {
            // Zero width leaves only the icon, if any, on screen.
            drawProgress(canvas, 0);
        } else {
            // STOPPED and WAIT jump straight to the target width with no animation.
            drawProgress(canvas, progressWidth);
        }

    }

    /**
     * Both gradients span 0 to progressWidth, so the full colour range stretches over whatever
     * length is drawn; the upper band fills the height above the bottom strip.
     */
    private void drawProgress(Canvas canvas, int progressWidth) {
        mPaintTop.setShader(new LinearGradient(0, 0, progressWidth, 0, colorsTop, positionTop, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, progressWidth, height - bar_bottom_height, mPaintTop);

        LinearGradient mShaderBottom = new LinearGradient(0, 0, progressWidth, 0, colors, position, Shader.TileMode.CLAMP);
        mPaintBottom.setShader(mShaderBottom);
        canvas.drawRect(0, height - bar_bottom_height, progressWidth, height, mPaintBottom);
        // Saving each drawn width lets setTaskUUid restore it later.
        if (taskUUID!=null){
            mProgressWidthMap.put(taskUUID,progressWidth);
        }
    }

    /**
     * A key with no saved width, or a null key, restarts the animation from 0; a null key leaves
     * the previous taskUUID in place.
     */
    public void setTaskUUid(String taskUUid){
        if (taskUUid!=null){
            this.taskUUID=taskUUid;
            // 从缓存中恢复该任务上次绘制的进度宽度
            if (mProgressWidthMap.containsKey(taskUUid)){
                lastPorgressWidth=mProgressWidthMap.get(taskUUid);
            }else{
                lastPorgressWidth=0;
            }
        }else{
            lastPorgressWidth=0;
        }
    }

    /**
     * Sets the percent before setState(State) calls invalidate, so the redraw uses the new value.
     */
    public void setState(State state, int progress) {
        mProgress = progress;
        if(state==State.FINISHED){
            mProgressWidthMap.clear();;
        }
        setState(state);
    }

    public void setState(State state, int centerDrawbleId, int progress) {
        // The given icon is set after setState(State), which decodes its own icon for every
        // state, so the given one is the one drawn.
        setState(state, progress);
        centerIcon = BitmapFactory.decodeResource(CombinedProgressBar.this.getResources(), centerDrawbleId);
    }

    /**
     * Decodes a fresh bitmap on each call, then invalidates so the new icon and bar are drawn.
     */
    public void setState(State state) {
        this.state = state;
        switch (state) {
            case STOPPED:
                centerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.upload_downloag_normal);
                break;
            case FINISHED:
                centerIcon = null;
                break;
            case ERROR:
                centerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.upload_downloag_error);
                break;
            case RUNNING:
            case WAIT:
                centerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.upload_downloag_run);
                break;
        }
        invalidate();
    }

    /**
     * Does not invalidate; the change shows on the next draw.
     */
    public void setIsUpload(boolean isUpload){
        this.isUpload=isUpload;
    }

}
