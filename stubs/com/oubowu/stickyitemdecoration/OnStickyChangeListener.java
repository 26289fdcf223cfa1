/*
 * Stand-in for StickyItemDecoration (com.oubowu.stickyitemdecoration), which no registry here serves.
 */
package com.oubowu.stickyitemdecoration;

public interface OnStickyChangeListener {
    /** The pinned header is shown, shifted up by -offset px while the next header pushes it. */
    void onScrollable(int offset);

    /** No header is above the first visible row, so nothing is pinned. */
    void onInVisible();
}
