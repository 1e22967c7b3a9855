// Stand-in for recyclerview-flexibledivider's VerticalDividerItemDecoration (the library is not served):
// a vertical line of the given colour and size right of each item except those of the last column.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    private VerticalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || isInLastColumn(position, parent)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(0, 0, mSize, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || isInLastColumn(position, parent))
                continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            float left = child.getRight() + params.rightMargin + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            float bottom = child.getBottom() + child.getTranslationY();
            c.drawRect(left, top, left + mSize, bottom, mPaint);
        }
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
