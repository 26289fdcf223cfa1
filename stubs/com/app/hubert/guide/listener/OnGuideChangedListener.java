/*
 * Stand-in for NewbieGuide (com.app.hubert.guide), which no registry here serves.
 */
package com.app.hubert.guide.listener;

import com.app.hubert.guide.core.Controller;

public interface OnGuideChangedListener {
    /** The first page of the guide is on screen. */
    void onShowed(Controller controller);

    /** The last page was dismissed and the guide is gone. */
    void onRemoved(Controller controller);
}
