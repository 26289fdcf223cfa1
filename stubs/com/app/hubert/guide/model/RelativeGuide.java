/*
 * Stand-in for NewbieGuide (com.app.hubert.guide), which no registry here serves.
 * A tip layout placed beside its highlight, on the side named by gravity
 * (Gravity.LEFT, TOP, RIGHT or BOTTOM), padding px away from it.
 */
package com.app.hubert.guide.model;

public class RelativeGuide {
    public final int layout;
    public final int gravity;
    public final int padding;

    public RelativeGuide(int layout, int gravity) {
        this(layout, gravity, 0);
    }

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }
}
