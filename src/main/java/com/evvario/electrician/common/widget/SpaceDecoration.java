/*
 * Gives every item its offsets from its column, span width and row as reported by
 * GridLayoutManager's span lookup; any other layout manager is treated as one column with one row
 * per item. Offsets are worked out per item in getItemOffsets, with no state between calls beyond
 * the spacing values and includeEdge.
 */
package com.evvario.electrician.common.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the items of a grid (a plain list is a grid of one column): {@code horizontal}
 * between columns, {@code vertical} between rows and, while the edge is included, {@code edge}
 * around the outside. Every column stays the same width.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private final int horizontal;
    private final int vertical;
    private final int edge;
    private boolean includeEdge = true;

    public SpaceDecoration(int horizontal, int vertical, int edge) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.edge = edge;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views not yet bound to an adapter position get no offsets from this method.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        int column = 0;
        int spanSize = 1;
        int row = position;
        int lastRow = state.getItemCount() - 1;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            spanCount = grid.getSpanCount();
            column = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            row = lookup.getSpanGroupIndex(position, spanCount);
            lastRow = lookup.getSpanGroupIndex(state.getItemCount() - 1, spanCount);
        }
        int outer = includeEdge ? edge : 0;
        // Each column's share of the row's spacing, so that all columns get the same width.
        float share = (2f * outer + (spanCount - 1) * horizontal) / spanCount;
        // Each cell gives up share in total; left grows by horizontal minus share per column and
        // right takes the rest, so neighbouring right and left offsets add up to horizontal. With
        // 3 columns, horizontal 12 and edge 16, share is 18.67: column 0 gets 16 and 2.67, column
        // 1 gets 9.33 and 9.33, column 2 gets 2.67 and 16.
        float left = outer + column * (horizontal - share);
        int lastColumn = column + spanSize - 1;
        // Using the last spanned column gives a wide item its right offset from where it ends, so
        // a full-width item gets outer on both sides.
        float right = share - (outer + lastColumn * (horizontal - share));
        outRect.left = Math.round(left);
        outRect.right = Math.round(right);
        // Spacing goes above every row after the first, and only the last row gets space below.
        outRect.top = row == 0 ? outer : vertical;
        outRect.bottom = row == lastRow ? outer : 0;
    }
}
