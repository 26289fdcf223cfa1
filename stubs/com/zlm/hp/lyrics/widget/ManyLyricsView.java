/*
 * Stand-in for the hp lyrics library's ManyLyricsView (com.zlm.hp.lyrics, not served here): a
 * simple view that shows the current lyrics line, highlighted and centred, with the line before
 * and after it. Left out: scrolling, dragging to seek and per-word colouring.
 */
package com.zlm.hp.lyrics.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zlm.hp.lyrics.LyricsReader;
import com.zlm.hp.lyrics.model.LyricsInfo;
import com.zlm.hp.lyrics.model.LyricsLineInfo;

import java.util.List;

public class ManyLyricsView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LyricsReader lyricsReader;
    private long playProgress;

    public ManyLyricsView(Context context) {
        this(context, null);
    }

    public ManyLyricsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setColor(Color.LTGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(textSize);
        currentPaint.setColor(Color.WHITE);
        currentPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLyricsReader(LyricsReader lyricsReader) {
        this.lyricsReader = lyricsReader;
        invalidate();
    }

    /** Moves to the line playing at progressMs. */
    public void play(long progressMs) {
        this.playProgress = progressMs;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LyricsInfo info = lyricsReader != null ? lyricsReader.getLyricsInfo() : null;
        if (info == null || info.getLines().isEmpty()) {
            return;
        }
        List<LyricsLineInfo> lines = info.getLines();
        long time = playProgress + info.getOffset();
        int current = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).getStartTime() <= time) {
                current = i;
            } else {
                break;
            }
        }
        float x = getWidth() / 2f;
        float lineHeight = currentPaint.getTextSize() * 2f;
        float y = getHeight() / 2f;
        canvas.drawText(lines.get(current).getText(), x, y, currentPaint);
        if (current > 0) {
            canvas.drawText(lines.get(current - 1).getText(), x, y - lineHeight, paint);
        }
        if (current + 1 < lines.size()) {
            canvas.drawText(lines.get(current + 1).getText(), x, y + lineHeight, paint);
        }
    }
}
