/*
 * Adds drag-to-select to a RecyclerView. The constructor builds a DragSelectionProcessor in
 * FirstItemDependentToggleAndUndo mode, whose handler forwards to an EventCallBack, and attaches a
 * DragSelectTouchListener that feeds it touch events. The caller starts a drag with
 * startDragSelection, for example from a long press; later moves then report ranges through
 * updateSelection. Every callback is wrapped in try/catch, so a throwing callback only prints a
 * stack trace and gives a fallback value.
 */
package com.cm.sjy.utils;

import androidx.recyclerview.widget.RecyclerView;

import com.michaelflisar.dragselectrecyclerview.DragSelectTouchListener;
import com.michaelflisar.dragselectrecyclerview.DragSelectionProcessor;

import java.util.HashSet;

public class CmDragSelectionHelper {

    private DragSelectionProcessor mDragSelectionProcessor;
    private DragSelectTouchListener mDragSelectTouchListener;

    public CmDragSelectionHelper(RecyclerView recyclerView, EventCallBack eventCallBack){
        mDragSelectionProcessor = new DragSelectionProcessor(new DragSelectionProcessor.ISelectionHandler() {
            @Override
            public HashSet<Integer> getSelection() {
                // Copying into a new set keeps the processor from changing the caller's set; if
                // the callback returns null or throws, an empty set is returned.
                HashSet<Integer>selection = new HashSet<>();
                try {
                    selection.addAll(eventCallBack.getSelection());
                }catch (Throwable t){
                    t.printStackTrace();
                }
                return selection;
            }

            @Override
            public boolean isSelected(int index) {return false;}
            @Override
            public void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart) {
                try {
                    // Failures are swallowed so a bad update cannot break touch handling halfway
                    // through a drag.
                    eventCallBack.updateSelection(start,end,isSelected,calledFromOnStart);
                }catch (Throwable t){
                    t.printStackTrace();
                }
            }
        }).withMode(DragSelectionProcessor.Mode.FirstItemDependentToggleAndUndo);

        mDragSelectTouchListener = new DragSelectTouchListener()
                .withSelectListener(mDragSelectionProcessor)
                .withSelectActiveListener(new DragSelectTouchListener.OnDragSelectActiveListener() {
                    @Override
                    public void onActive(boolean start) {
                        try {
                            eventCallBack.onActive(start);
                        }catch (Throwable t){
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public int headerCount() {
                        try {
                            return eventCallBack.headerCount();
                        }catch (Throwable t){
                            t.printStackTrace();
                        }
                        // Reached only when the callback throws, so header count falls back to
                        // zero.
                        return  0;
                    }
                })
                .withDebug(true);

        // The listener must be on the RecyclerView before startDragSelection is called, or later
        // move events never reach it.
        recyclerView.addOnItemTouchListener(mDragSelectTouchListener);
    }

    public void startDragSelection(int index, boolean isSelected){
        // isSelected is passed to the listener as given; index is the position where the drag
        // begins.
        if (mDragSelectTouchListener != null) mDragSelectTouchListener.startDragSelection(index, isSelected);
    }

    /**
     * Implemented by the owner of the selection state; getSelection should return the selected
     * indices, never null.
     */
    public interface EventCallBack {
        HashSet<Integer> getSelection();
        void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart);
        void onActive(boolean start);
        int headerCount();
    }
}
