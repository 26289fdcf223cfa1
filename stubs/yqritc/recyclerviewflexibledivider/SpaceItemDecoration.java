/*
 * Stand-in for RecyclerView-FlexibleDivider (yqritc.recyclerviewflexibledivider), which no
 * registry here serves (this class is an addition of the app's copy of the library).
 * Empty space between rows: new SpaceItemDecoration(spacePx, orientation), orientation as in
 * RecyclerView (1 vertical, 0 horizontal). In a grid the space is also shared between the
 * columns so every cell keeps the same width.
 */
package yqritc.recyclerviewflexibledivider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int orientation;

    public SpaceItemDecoration(int space, int orientation) {
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int spanCount = 1;
        int column = 0;
        int row = position;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) parent.getLayoutManager();
            spanCount = glm.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = glm.getSpanSizeLookup();
            column = lookup.getSpanIndex(position, spanCount);
            row = lookup.getSpanGroupIndex(position, spanCount);
        }
        // Between the columns: column i gets i*space/n on its leading side and the rest of the
        // gap on its trailing side.
        int lead = column * space / spanCount;
        int trail = space - (column + 1) * space / spanCount;
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(row > 0 ? space : 0, lead, 0, trail);
        } else {
            outRect.set(lead, row > 0 ? space : 0, trail, 0);
        }
    }
}
