/*
 * Base adapter for lists that grow at the end as more data arrives. A null entry in the backing
 * list stands for the loading row: getItemViewType maps it to ITEM_LOADER, onCreateViewHolder
 * builds a progress row for it, and onBindViewHolder skips it. Subclasses create and bind every
 * real row. setProgressMore adds or removes that null entry, and addItemMore appends the next
 * page; both notify the adapter of the exact range that changed.
 */
package sa.talrolor.base.view.utils;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import sa.talrolor.base.R;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;

public abstract class EndlessRecyclerAdapter<L extends List> extends
							RecyclerView.Adapter<RecyclerView.ViewHolder> {


	public static final int ITEM_LOADER = 12;

	public static final int ITEM_ITEM = 13;

	/**
	 * Requested loader state; it can be true a moment before the null row is actually in the list.
	 */
	public boolean mIsProgressShowing;

	private RecyclerView.ViewHolder mProgressHolder;

	/**
	 * Backing list handed in by the caller and edited in place by the adapter.
	 */
	private L mList;


	public EndlessRecyclerAdapter(L list){
		mList = list;
	}
	public EndlessRecyclerAdapter(L list,RecyclerView.ViewHolder progressHolder){
		mList = list;
		this.mProgressHolder = progressHolder;
	}

	@Override
	public int getItemViewType(int position) {
		return mList.get(position)==null?ITEM_LOADER:ITEM_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if(viewType == ITEM_LOADER){
			// A supplied progress holder is returned for the loader type instead of inflating the
			// default item_progress layout.
			return ObjectUtils.isNull(mProgressHolder) ?
					new ProgressViewHolder(InjectUtils.getInflator().inflate(R.layout.item_progress, parent, false))
					:mProgressHolder;
		}
		else
			return createViewHolderBy(parent,viewType);
	}

	public abstract RecyclerView.ViewHolder createViewHolderBy(ViewGroup parent,int viewType);

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(!ObjectUtils.isNull(mList.get(position)))
			bindViewHolderBy(holder, position);
	}

	public abstract void bindViewHolderBy(RecyclerView.ViewHolder holder, int position);

	@Override
	public int getItemCount() {
		return mList.size();
	}

	public void setProgressMore(final boolean isProgressMore){
		// Repeated calls with the same value do nothing.
		if(mIsProgressShowing == isProgressMore) return;
		mIsProgressShowing = isProgressMore;
		if (isProgressMore) {
			// The insert runs later on this thread's looper. A hide before then cancels it, and a
			// loader row already in the list is not added twice.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (!mIsProgressShowing || mList.contains(null)) return;
					mList.add(null);
					notifyItemInserted(mList.size() - 1);
				}
			});
		}
		else {
			// The loader is the null entry appended above; there is none yet while the insert is
			// still posted.
			int loader = mList.lastIndexOf(null);
			if (loader < 0) return;
			mList.remove(loader);
			notifyItemRemoved(loader);
		}
	}

	/**
	 * Items go after the current last entry, so setProgressMore(false) has to run first or the
	 * loader row ends up between pages.
	 */
	public void addItemMore(L items) {
		int start = mList.size();
		mList.addAll(items);
		notifyItemRangeInserted(start, items.size());
	}

	public class ProgressViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar pBar;

		public ProgressViewHolder(View v) {
			super(v);
			pBar = v.findViewById(R.id.pull_to_refresh_progress);
		}
	}
}
