package com.cm.sjy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 3 x 3 gesture lock. The points are numbered 1 to 9 row by row, and the drawn pattern is the
 * string of the numbers in the order they were touched, for example "1235". When the finger is
 * lifted the pattern is given to onComplete; with an answer set, onGestureEvent also says whether
 * it matched. The drawn pattern stays until the next touch or reset(); refreshUI(false) shows it
 * as wrong. With the track hidden only the points are drawn.
 */
public class GestureLockViewGroup extends RelativeLayout {

    private static final int COUNT = 3;
    /**
     * Wrong patterns allowed before onUnmatchedExceedBoundary.
     */
    private static final int TRY_TIMES = 5;

    private static final int COLOR_NORMAL = Color.parseColor("#D8D8D8");
    private static final int COLOR_SELECTED = Color.parseColor("#2F7CF6");
    private static final int COLOR_ERROR = Color.parseColor("#FF3B30");

    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float[] mCenterX = new float[COUNT * COUNT];
    private final float[] mCenterY = new float[COUNT * COUNT];
    private float mRadius;

    private final List<Integer> mChoose = new ArrayList<>();
    private float mTouchX;
    private float mTouchY;
    private boolean mTouching = false;
    private boolean mRight = true;
    private boolean mHideTrack = false;
    private String mAnswer = "";
    private int mTryTimes = TRY_TIMES;

    private OnGestureLockViewListener mListener;

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(3 * density);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square, on the smaller side.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cell = Math.min(w, h) / (float) COUNT;
        mRadius = cell / 4;
        for (int i = 0; i < COUNT * COUNT; i++) {
            mCenterX[i] = cell * (i % COUNT) + cell / 2;
            mCenterY[i] = cell * (i / COUNT) + cell / 2;
        }
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        mListener = listener;
    }

    /**
     * The pattern onGestureEvent compares with; empty compares with nothing.
     */
    public void setAnswer(String answer) {
        mAnswer = answer == null ? "" : answer;
        mTryTimes = TRY_TIMES;
    }

    public void setHideTrack(boolean hideTrack) {
        mHideTrack = hideTrack;
        invalidate();
    }

    /**
     * Clears the drawn pattern.
     */
    public void reset() {
        mChoose.clear();
        mRight = true;
        mTouching = false;
        invalidate();
    }

    /**
     * Draws the pattern as right (true) or wrong (false).
     */
    public void refreshUI(boolean right) {
        mRight = right;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                mTouching = true;
                choosePoint();
                break;
            case MotionEvent.ACTION_MOVE:
                choosePoint();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                if (!mChoose.isEmpty()) {
                    finishGesture();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void choosePoint() {
        for (int i = 0; i < COUNT * COUNT; i++) {
            float dx = mTouchX - mCenterX[i];
            float dy = mTouchY - mCenterY[i];
            if (dx * dx + dy * dy <= mRadius * mRadius * 2.25f && !mChoose.contains(i)) {
                mChoose.add(i);
                if (mListener != null) {
                    mListener.onBlockSelected(i + 1);
                }
            }
        }
    }

    private void finishGesture() {
        StringBuilder password = new StringBuilder();
        for (int index : mChoose) {
            password.append(index + 1);
        }
        String pwd = password.toString();
        if (mListener == null) {
            return;
        }
        if (mAnswer.length() > 0) {
            boolean matched = mAnswer.equals(pwd);
            mRight = matched;
            mListener.onGestureEvent(matched);
            if (!matched) {
                mTryTimes--;
                if (mTryTimes <= 0) {
                    mListener.onUnmatchedExceedBoundary();
                }
            }
        }
        mListener.onComplete(pwd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean showTrack = !mHideTrack;
        int activeColor = mRight ? COLOR_SELECTED : COLOR_ERROR;
        if (showTrack && !mChoose.isEmpty()) {
            mLinePaint.setColor(activeColor);
            for (int i = 1; i < mChoose.size(); i++) {
                int from = mChoose.get(i - 1);
                int to = mChoose.get(i);
                canvas.drawLine(mCenterX[from], mCenterY[from], mCenterX[to], mCenterY[to], mLinePaint);
            }
            if (mTouching) {
                int last = mChoose.get(mChoose.size() - 1);
                canvas.drawLine(mCenterX[last], mCenterY[last], mTouchX, mTouchY, mLinePaint);
            }
        }
        for (int i = 0; i < COUNT * COUNT; i++) {
            boolean chosen = showTrack && mChoose.contains(i);
            mPointPaint.setStyle(Paint.Style.STROKE);
            mPointPaint.setStrokeWidth(mRadius / 10);
            mPointPaint.setColor(chosen ? activeColor : COLOR_NORMAL);
            canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius, mPointPaint);
            mPointPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(mCenterX[i], mCenterY[i], chosen ? mRadius / 3 : mRadius / 5, mPointPaint);
        }
    }

    public interface OnGestureLockViewListener {
        /**
         * A point (1 to 9) was added to the pattern.
         */
        void onBlockSelected(int cId);

        /**
         * The pattern was compared with the answer.
         */
        void onGestureEvent(boolean matched);

        /**
         * Too many wrong patterns against the answer.
         */
        void onUnmatchedExceedBoundary();

        /**
         * The finger was lifted; the pattern as a string of point numbers.
         */
        void onComplete(String password);
    }
}
