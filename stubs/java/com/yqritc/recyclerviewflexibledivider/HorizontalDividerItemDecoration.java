// Stand-in for recyclerview-flexibledivider's HorizontalDividerItemDecoration (the library is not served):
// a horizontal line of the given colour and size under each item except those of the last row.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private HorizontalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || isInLastRow(position, parent)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(0, 0, 0, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || isInLastRow(position, parent))
                continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            float left = child.getLeft() + child.getTranslationX();
            float right = child.getRight() + child.getTranslationX();
            float top = child.getBottom() + params.bottomMargin + child.getTranslationY();
            c.drawRect(left, top, right, top + mSize, mPaint);
        }
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
