/*
 * Lays items out with a horizontal, non-reversed LinearLayoutManager whose scrolling can be
 * switched off per axis. While a flag is false the matching canScroll method returns false; while
 * it is true the parent's answer is used. Both flags start true.
 */
package com.cm.sjy.base;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NoScrollLayoutManager extends LinearLayoutManager {

    private boolean mCanVerticalScroll = true;
    private boolean mCanScrollHorizontally = true;

    public NoScrollLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    @Override
    public boolean canScrollVertically() {
        if (mCanVerticalScroll) {
            return super.canScrollVertically();
        }
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        if (mCanScrollHorizontally) {
            return super.canScrollHorizontally();
        }
        return false;
    }

    public void setCanVerticalScroll(boolean status) {
        this.mCanVerticalScroll = status;
    }

    public void setCanScrollHorizontally(boolean canScrollHorizontally) {
        this.mCanScrollHorizontally = canScrollHorizontally;
    }

    /**
     * Any exception from the parent layout pass, including IndexOutOfBoundsException, is printed
     * and swallowed, so that pass ends early instead of crashing.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            System.out.println("onLayoutChildren---NoBug");
        } catch (Throwable e) {
            e.printStackTrace();
            System.out.println("onLayoutChildren---NoBug");
        }
    }
}
