/*
 * Stand-in for DragSelectRecyclerView (com.michaelflisar.dragselectrecyclerview), which no
 * registry here serves (the app used a modified copy).
 * Turns the range swept by a drag into selection changes. Mode FirstItemDependentToggleAndUndo:
 * the first item's state decides the direction (an unselected first item makes the drag select,
 * a selected one makes it deselect), and rows that leave the range again get back the state
 * they had when the drag began. Positions are data positions (header rows not counted).
 */
package com.michaelflisar.dragselectrecyclerview;

import java.util.HashSet;

public class DragSelectionProcessor {

    public enum Mode {
        FirstItemDependentToggleAndUndo
    }

    public interface ISelectionHandler {
        /** Positions selected right now. */
        HashSet<Integer> getSelection();

        boolean isSelected(int index);

        /** Sets start..end (both inclusive) to isSelected. */
        void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart);
    }

    private final ISelectionHandler selectionHandler;
    private Mode mode = Mode.FirstItemDependentToggleAndUndo;
    private HashSet<Integer> originalSelection = new HashSet<>();
    private boolean firstWasSelected;

    public DragSelectionProcessor(ISelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
    }

    public DragSelectionProcessor withMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * A drag begins at start. With applyToStart the start item is switched at once; otherwise
     * the caller has already set it.
     */
    void onSelectionStarted(int start, boolean applyToStart) {
        originalSelection = new HashSet<>(selectionHandler.getSelection());
        firstWasSelected = selectionHandler.isSelected(start);
        if (applyToStart) {
            selectionHandler.updateSelection(start, start, !firstWasSelected, true);
        }
    }

    /** The swept range moved; only the rows that entered or left it are in [start, end]. */
    void onSelectChange(int start, int end, boolean isInRange) {
        for (int i = start; i <= end; i++) {
            boolean state = isInRange ? !firstWasSelected : originalSelection.contains(i);
            selectionHandler.updateSelection(i, i, state, false);
        }
    }

    void onSelectionFinished(int end) {
        originalSelection = new HashSet<>();
    }
}
