/*
 * Stand-in for NewbieGuide (com.app.hubert.guide), which no registry here serves.
 * One highlighted view of a guide page: a hole of the given shape cut into the dim background.
 */
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {
    public enum Shape {
        CIRCLE, ROUND_RECTANGLE
    }

    private final View view;
    private final Shape shape;
    private final int round;
    private final int padding;
    private final RelativeGuide relativeGuide;

    HighLight(View view, Shape shape, int round, int padding, RelativeGuide relativeGuide) {
        this.view = view;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
        this.relativeGuide = relativeGuide;
    }

    public Shape getShape() {
        return shape;
    }

    public int getRound() {
        return round;
    }

    public RelativeGuide getRelativeGuide() {
        return relativeGuide;
    }

    /** Bounds of the highlighted view, grown by the padding, in the coordinates of {@code host}. */
    public RectF getRectF(View host) {
        int[] hostLoc = new int[2];
        int[] loc = new int[2];
        host.getLocationInWindow(hostLoc);
        view.getLocationInWindow(loc);
        float left = loc[0] - hostLoc[0] - padding;
        float top = loc[1] - hostLoc[1] - padding;
        return new RectF(left, top, left + view.getWidth() + 2 * padding, top + view.getHeight() + 2 * padding);
    }
}
