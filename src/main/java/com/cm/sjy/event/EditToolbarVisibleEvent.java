/*
 * Carries one flag saying whether the edit toolbar should be shown.
 */
package com.cm.sjy.event;

public class EditToolbarVisibleEvent {
    public boolean isVisible;

    public EditToolbarVisibleEvent(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
