/*
 * Scroll listener that reports how much of one view inside a NestedScrollView is still visible. On
 * each scroll change it measures the view's visible rectangle and passes the hidden fraction to
 * onViewPositionChanged.
 */
package sa.talrolor.base.view.utils;

import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewTreeObserver;

public abstract class OnScrollChangedViewExists implements ViewTreeObserver.OnScrollChangedListener {

	private NestedScrollView mScrollView;

	private View mView;
	private Rect mRect;

	/**
	 * Visible height from the first visible measurement, kept as the full-height baseline for
	 * every later ratio.
	 */
	int maxHeight ;

	public OnScrollChangedViewExists(NestedScrollView mScrollView, View mView) {
		this.mScrollView = mScrollView;
		this.mView = mView;
	}

	@Override
	public void onScrollChanged() {
		mRect = new Rect();
		mScrollView.getHitRect(mRect);
		if (mView.getLocalVisibleRect(mRect)) {

			// The view is at least partly visible.
			if(maxHeight == 0){
				maxHeight = mRect.height();
			}

			// Fraction hidden: with a 400 px baseline and 100 px visible, (400 - 100) / 400 =
			// 0.75.
			float ratio = ((float)(maxHeight - mRect.height()))/maxHeight;
			onViewPositionChanged(mView, true, ratio);
		} else {
			// The view is not visible.
			onViewPositionChanged(mView, false, 1);

		}
	}

	protected abstract void onViewPositionChanged(View view, boolean isVisible,
				float percentageRemain);
}
