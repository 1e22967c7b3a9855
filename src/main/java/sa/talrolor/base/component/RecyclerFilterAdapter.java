/*
 * Base RecyclerView adapter that keeps a full list and a displayed list and narrows the displayed
 * one through Android's Filter. performFiltering runs off the UI thread and builds a fresh list.
 * For a blank query it copies the whole list, and otherwise it uses the subclass's
 * getFilteredResults with the lowercased query. publishResults then refills the displayed list in
 * place and hands it to filterResult, which decides how to refresh.
 */
package sa.talrolor.base.component;

import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerFilterAdapter<E, Adapter extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<Adapter>
        implements Filterable {

    public ArrayList<E> originalList;
    public ArrayList<E> filteredList;

    public RecyclerFilterAdapter(ArrayList<E> originalList) {

        this.originalList = originalList;
        // Shallow copy, so the displayed list can be cleared and refilled without changing the
        // original, while both still share the same element objects.
        this.filteredList = (ArrayList) originalList.clone();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The current list is refilled in place with the matches here, on the UI thread,
                // and the subclass decides how to refresh the view in filterResult.
                filteredList.clear();
                filteredList.addAll((List<E>) filterResults.values);
                filterResult(filteredList);
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                List<E> filteredList;
                // A blank or whitespace-only query keeps every item.
                if (constraint.toString().trim().length() == 0) {
                    filteredList = new ArrayList<>(originalList);
                } else {
                    // The query is lowercased but not trimmed, so e.g. " Ab" reaches the subclass
                    // as " ab".
                    filteredList = getFilteredResults(constraint.toString().toLowerCase());
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }
        };
    }

    protected abstract List<E> getFilteredResults(String constraint);

    public List<E> getOriginalList() {
        return originalList;
    }

    /**
     * Resets the displayed list without going through the filter and refreshes the whole view
     * itself, unlike publishResults, which leaves refreshing to filterResult.
     */
    public void showAll() {
        filteredList.clear();
        filteredList.addAll(originalList);
        notifyDataSetChanged();
    }

    public abstract void filterResult(List<E> filteredList);
}
