/*
 * Carries one flag saying whether sharing applies to all items.
 */
package com.cm.sjy.event;

public class SelectShareRadioEvent {
    public boolean isAll = true;
    public SelectShareRadioEvent(boolean isAll) {
        this.isAll = isAll;
    }
}
