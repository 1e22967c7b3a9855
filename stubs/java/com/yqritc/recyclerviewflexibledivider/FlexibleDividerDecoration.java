// Stand-in for recyclerview-flexibledivider's FlexibleDividerDecoration (the library is not served): the
// base of the horizontal and vertical dividers, a solid colour of a given size between items. Grids are
// read through GridLayoutManager's span lookup; no divider follows the last row or the last column.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    protected final Paint mPaint = new Paint();
    protected final int mSize;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        mPaint.setColor(builder.mColor);
        mPaint.setStyle(Paint.Style.FILL);
        mSize = builder.mSize;
    }

    protected static boolean isInLastRow(int position, RecyclerView parent) {
        int lastPosition = parent.getAdapter().getItemCount() - 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
            int spanCount = gridLayoutManager.getSpanCount();
            return lookup.getSpanGroupIndex(position, spanCount) == lookup.getSpanGroupIndex(lastPosition, spanCount);
        }
        return position == lastPosition;
    }

    /**
     * Outside a grid every item fills its row, so it is always in the last column.
     */
    protected static boolean isInLastColumn(int position, RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
            int spanCount = gridLayoutManager.getSpanCount();
            return lookup.getSpanIndex(position, spanCount) + lookup.getSpanSize(position) == spanCount;
        }
        return true;
    }

    /**
     * Defaults: black, 1 dp.
     */
    public abstract static class Builder<T extends Builder<T>> {

        private int mColor = Color.BLACK;
        private int mSize;

        protected Builder(Context context) {
            mSize = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        }

        @SuppressWarnings("unchecked")
        public T color(int color) {
            mColor = color;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T size(int size) {
            mSize = size;
            return (T) this;
        }
    }
}
