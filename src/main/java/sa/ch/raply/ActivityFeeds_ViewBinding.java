/*
 * Binds the feed activity's ten view fields to their views by id, and nulls them all again on
 * unbind. The one-argument constructor searches the window's decor view; the two-argument one
 * searches any root it is given. Every lookup is required, so an id missing from the layout fails
 * at bind time with the field name in the message. unbind works once: it nulls target, so a second
 * call throws IllegalStateException.
 */
package sa.ch.raply;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActivityFeeds_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a repeated unbind is detected.
   */
  private ActivityFeeds target;

  @UiThread
  public ActivityFeeds_ViewBinding(ActivityFeeds target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityFeeds_ViewBinding(ActivityFeeds target, View source) {
    this.target = target;

    // Fields typed as plain View use findRequiredView; the others use the AsType variant, which
    // also casts to the declared class.
    target.mProgressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mRapBtn = Utils.findRequiredViewAsType(source, R.id.rap_icon, "field 'mRapBtn'", ImageView.class);
    target.mRaplyLogoImageView = Utils.findRequiredViewAsType(source, R.id.raply_logo, "field 'mRaplyLogoImageView'", ImageView.class);
    target.mFeedBtn = Utils.findRequiredViewAsType(source, R.id.btn_feed, "field 'mFeedBtn'", ImageView.class);
    target.mFeedRecycler = Utils.findRequiredViewAsType(source, R.id.feed_rv, "field 'mFeedRecycler'", RecyclerView.class);
    target.layoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'layoutBottomSheet'", FrameLayout.class);
    target.swipeToRefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeToRefresh'", SwipeRefreshLayout.class);
    target.mLayoutTipRecord = Utils.findRequiredViewAsType(source, R.id.tip_record, "field 'mLayoutTipRecord'", RelativeLayout.class);
    target.mLeaderboardView = Utils.findRequiredView(source, R.id.leaderboard, "field 'mLeaderboardView'");
    target.mLeaderboardCountView = Utils.findRequiredViewAsType(source, R.id.rank_value_view, "field 'mLeaderboardCountView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityFeeds target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mRapBtn = null;
    target.mRaplyLogoImageView = null;
    target.mFeedBtn = null;
    target.mFeedRecycler = null;
    target.layoutBottomSheet = null;
    target.swipeToRefresh = null;
    target.mLayoutTipRecord = null;
    target.mLeaderboardView = null;
    target.mLeaderboardCountView = null;
  }
}
