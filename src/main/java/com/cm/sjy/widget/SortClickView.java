package com.cm.sjy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Picture of a click captcha: the user taps the characters in the asked order. Each tap is marked
 * with its number; when the expected number of taps is reached, the taps (in order, keyed 1, 2,
 * 3 ...) go to the listener. A new picture or a new listener starts over.
 */
public class SortClickView extends AppCompatImageView {

    private final LinkedHashMap<Integer, MyPoint> clickList = new LinkedHashMap<>();
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMarkRadius;

    private ClickLengthListener listener;
    private int length;

    public SortClickView(Context context) {
        this(context, null);
    }

    public SortClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mMarkRadius = 10 * density;
        mCirclePaint.setColor(Color.parseColor("#2F7CF6"));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(12 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The listener hears of the taps once length taps were made.
     */
    public void setListener(ClickLengthListener listener, int length) {
        this.listener = listener;
        this.length = length;
        clickList.clear();
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        clickList.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Taps after the last expected one are ignored until the next picture.
            if (length <= 0 || clickList.size() < length) {
                MyPoint point = new MyPoint(event.getX(), event.getY());
                clickList.put(clickList.size() + 1, point);
                invalidate();
                if (listener != null && clickList.size() == length) {
                    listener.clickDone(new LinkedHashMap<>(clickList));
                }
            }
            return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float textOffset = (metrics.descent - metrics.ascent) / 2 - metrics.descent;
        for (Map.Entry<Integer, MyPoint> item : clickList.entrySet()) {
            MyPoint point = item.getValue();
            canvas.drawCircle(point.x, point.y, mMarkRadius, mCirclePaint);
            canvas.drawText(String.valueOf(item.getKey()), point.x, point.y + textOffset, mTextPaint);
        }
    }

    public static class MyPoint {
        public float x;
        public float y;

        public MyPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Gets the taps in the order they were made.
     */
    public static class ClickLengthListener {
        public void clickDone(LinkedHashMap<Integer, MyPoint> clickList) {
        }
    }
}
