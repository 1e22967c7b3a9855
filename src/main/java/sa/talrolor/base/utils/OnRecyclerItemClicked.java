package sa.talrolor.base.utils;

import android.support.v7.widget.RecyclerView;

public interface OnRecyclerItemClicked<T> {

    /**
     * position is the adapter position, or a negative code an adapter uses for a sub-action.
     */
    void onClicked(int position, RecyclerView.ViewHolder holder, T item);
}
