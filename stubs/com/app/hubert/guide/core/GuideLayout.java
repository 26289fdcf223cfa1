/*
 * Stand-in for NewbieGuide (com.app.hubert.guide), which no registry here serves.
 * The view of one guide page: paints the page colour over the whole window, cuts the
 * highlights out of it, shows the page's tip layout and closes the page on tap.
 */
package com.app.hubert.guide.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller builds one of these for its current page. The constructor inflates the tip layout and
 * one view per RelativeGuide. onLayout then places each of those views beside its highlight's
 * rectangle, measured relative to this view, and onDraw clears every hole from an offscreen layer
 * so the window behind shows through. The dismissed flag turns every later tap into a no-op, so
 * Controller.onPageDismissed runs at most once per page.
 */
class GuideLayout extends FrameLayout {
    private final GuidePage page;
    private final Controller controller;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<HighLight> relativeOwners = new ArrayList<>();
    private final List<View> relativeViews = new ArrayList<>();
    private boolean dismissed;

    GuideLayout(Context context, GuidePage page, Controller controller) {
        super(context);
        this.page = page;
        this.controller = controller;
        setWillNotDraw(false);
        setClickable(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        LayoutInflater inflater = LayoutInflater.from(context);
        if (page.getLayoutResId() != 0) {
            View tip = inflater.inflate(page.getLayoutResId(), this, false);
            addView(tip);
            for (int id : page.getClickToDismissIds()) {
                View v = tip.findViewById(id);
                if (v != null) {
                    v.setOnClickListener(view -> dismiss());
                }
            }
        }
        for (HighLight highLight : page.getHighLights()) {
            RelativeGuide relativeGuide = highLight.getRelativeGuide();
            if (relativeGuide != null) {
                View v = inflater.inflate(relativeGuide.layout, this, false);
                addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                relativeOwners.add(highLight);
                relativeViews.add(v);
            }
        }
        if (page.isEverywhereCancelable()) {
            setOnClickListener(v -> dismiss());
        }
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        controller.onPageDismissed(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Tip layouts tied to a highlight sit next to it on the side their gravity names.
        for (int i = 0; i < relativeViews.size(); i++) {
            View v = relativeViews.get(i);
            RelativeGuide guide = relativeOwners.get(i).getRelativeGuide();
            RectF rect = relativeOwners.get(i).getRectF(this);
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            int x;
            int y;
            switch (guide.gravity) {
                case Gravity.LEFT:
                    x = (int) rect.left - guide.padding - w;
                    y = (int) rect.top;
                    break;
                case Gravity.TOP:
                    x = (int) rect.left;
                    y = (int) rect.top - guide.padding - h;
                    break;
                case Gravity.RIGHT:
                    x = (int) rect.right + guide.padding;
                    y = (int) rect.top;
                    break;
                default:
                    x = (int) rect.left;
                    y = (int) rect.bottom + guide.padding;
                    break;
            }
            v.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(page.getBackgroundColor());
        for (HighLight highLight : page.getHighLights()) {
            RectF rect = highLight.getRectF(this);
            if (highLight.getShape() == HighLight.Shape.CIRCLE) {
                float radius = Math.max(rect.width(), rect.height()) / 2f;
                canvas.drawCircle(rect.centerX(), rect.centerY(), radius, clearPaint);
            } else {
                canvas.drawRoundRect(rect, highLight.getRound(), highLight.getRound(), clearPaint);
            }
        }
        canvas.restoreToCount(save);
    }
}
