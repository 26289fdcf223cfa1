/*
 * Stand-in for DragSelectRecyclerView (com.michaelflisar.dragselectrecyclerview), which no
 * registry here serves (the app used a modified copy, with OnDragSelectActiveListener and
 * headerCount()).
 * After startDragSelection the finger's movement over the RecyclerView sweeps a range of rows
 * from the start row to the row under the finger; near the top or bottom edge the list scrolls
 * by itself. Lifting the finger ends the drag.
 */
package com.michaelflisar.dragselectrecyclerview;

import android.content.res.Resources;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {
    private static final String TAG = "DragSelectTouchListener";

    public interface OnDragSelectActiveListener {
        void onActive(boolean start);

        /** Rows the adapter shows before the data rows. */
        int headerCount();
    }

    private DragSelectionProcessor selectListener;
    private OnDragSelectActiveListener activeListener;
    private boolean debug;

    private RecyclerView recyclerView;
    private boolean active;
    private int start = RecyclerView.NO_POSITION;
    private int end = RecyclerView.NO_POSITION;
    private float lastX;
    private float lastY;
    private int scrollSpeed;
    /**
     * The edge hotspot and the fastest auto-scroll step are fixed here, at 56dp and 16dp per
     * frame, with no setters, unlike the library, whose builder sets them through calls such as
     * withTouchRegion and withMaxScrollDistance.
     */
    private final int hotspotHeight = (int) (56 * Resources.getSystem().getDisplayMetrics().density);
    private final int maxScrollSpeed = (int) (16 * Resources.getSystem().getDisplayMetrics().density);

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (recyclerView == null || scrollSpeed == 0 || !active) {
                return;
            }
            recyclerView.scrollBy(0, scrollSpeed);
            updateSelectedRange(lastX, lastY);
            recyclerView.postOnAnimation(this);
        }
    };

    public DragSelectTouchListener withSelectListener(DragSelectionProcessor selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    public DragSelectTouchListener withSelectActiveListener(OnDragSelectActiveListener activeListener) {
        this.activeListener = activeListener;
        return this;
    }

    public DragSelectTouchListener withDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * Starts a drag at the data position; with applyToStart the start row is switched at once
     * (the direction follows that row's current state).
     */
    public void startDragSelection(int position, boolean applyToStart) {
        active = true;
        start = position;
        end = position;
        if (debug) {
            Log.d(TAG, "startDragSelection: " + position + " applyToStart=" + applyToStart);
        }
        if (selectListener != null) {
            selectListener.onSelectionStarted(position, applyToStart);
        }
        if (activeListener != null) {
            activeListener.onActive(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        recyclerView = rv;
        if (!active || rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) {
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new gesture after the one that started the drag: the drag is over.
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!active) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastX = e.getX();
                lastY = e.getY();
                updateSelectedRange(lastX, lastY);
                updateAutoScroll(rv, lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void updateAutoScroll(RecyclerView rv, float y) {
        int height = rv.getHeight();
        int speed = 0;
        if (y < hotspotHeight) {
            speed = -(int) (maxScrollSpeed * (hotspotHeight - Math.max(y, 0)) / hotspotHeight);
        } else if (y > height - hotspotHeight) {
            speed = (int) (maxScrollSpeed * (Math.min(y, height) - (height - hotspotHeight)) / hotspotHeight);
        }
        boolean wasScrolling = scrollSpeed != 0;
        scrollSpeed = speed;
        if (speed != 0 && !wasScrolling) {
            rv.postOnAnimation(scrollRunnable);
        }
    }

    private void updateSelectedRange(float x, float y) {
        View child = recyclerView.findChildViewUnder(x, y);
        if (child == null) {
            return;
        }
        int adapterPosition = recyclerView.getChildAdapterPosition(child);
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headers = activeListener != null ? activeListener.headerCount() : 0;
        int position = adapterPosition - headers;
        if (position < 0 || position == end) {
            return;
        }
        int oldMin = Math.min(start, end);
        int oldMax = Math.max(start, end);
        end = position;
        int newMin = Math.min(start, end);
        int newMax = Math.max(start, end);
        if (debug) {
            Log.d(TAG, "range " + oldMin + ".." + oldMax + " -> " + newMin + ".." + newMax);
        }
        if (selectListener == null) {
            return;
        }
        // Rows that left the range go back to their state from before the drag.
        if (oldMin < newMin) {
            selectListener.onSelectChange(oldMin, Math.min(newMin - 1, oldMax), false);
        }
        if (oldMax > newMax) {
            selectListener.onSelectChange(Math.max(newMax + 1, oldMin), oldMax, false);
        }
        // Rows that entered the range take the drag's state.
        if (newMin < oldMin) {
            selectListener.onSelectChange(newMin, Math.min(oldMin - 1, newMax), true);
        }
        if (newMax > oldMax) {
            selectListener.onSelectChange(Math.max(oldMax + 1, newMin), newMax, true);
        }
    }

    private void finish() {
        if (!active) {
            return;
        }
        active = false;
        scrollSpeed = 0;
        if (recyclerView != null) {
            recyclerView.removeCallbacks(scrollRunnable);
        }
        if (debug) {
            Log.d(TAG, "drag selection finished at " + end);
        }
        if (selectListener != null) {
            selectListener.onSelectionFinished(end);
        }
        if (activeListener != null) {
            activeListener.onActive(false);
        }
        start = RecyclerView.NO_POSITION;
        end = RecyclerView.NO_POSITION;
    }
}
