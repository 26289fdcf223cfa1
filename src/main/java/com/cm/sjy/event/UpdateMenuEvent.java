/*
 * Carries one show flag; the no-argument constructor leaves it false.
 */
package com.cm.sjy.event;

public class UpdateMenuEvent {

    public UpdateMenuEvent() {
    }

    public UpdateMenuEvent(boolean show) {
        this.show = show;
    }

    public boolean show;
}
