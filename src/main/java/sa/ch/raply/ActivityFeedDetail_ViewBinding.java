/*
 * Connects the @BindView fields of ActivityFeedDetail to their views. The constructor looks up
 * each id in the given root view, or in the window's decor view, checks its type and assigns it to
 * the activity field. unbind clears all those fields once and fails on a second call.
 */
package sa.ch.raply;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActivityFeedDetail_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  private ActivityFeedDetail target;

  @UiThread
  public ActivityFeedDetail_ViewBinding(ActivityFeedDetail target) {
    // The decor view is the root of the whole window, so every id in the activity's layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityFeedDetail_ViewBinding(ActivityFeedDetail target, View source) {
    this.target = target;

    // Each lookup requires the view to exist and have the given class, and names the field in the
    // error when it does not.
    target.layoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'layoutBottomSheet'", FrameLayout.class);
    target.layoutFeedbackHints = Utils.findRequiredViewAsType(source, R.id.feedbacks_layout, "field 'layoutFeedbackHints'", LinearLayout.class);
    target.layoutBottom = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'layoutBottom'", LinearLayout.class);
    target.layoutFeedbackTextBox = Utils.findRequiredViewAsType(source, R.id.feedback_textbox_layout, "field 'layoutFeedbackTextBox'", LinearLayout.class);
    target.feedbackTextBox = Utils.findRequiredViewAsType(source, R.id.feedback_edittext, "field 'feedbackTextBox'", EditText.class);
    target.backgroundBg = Utils.findRequiredViewAsType(source, R.id.bg_black, "field 'backgroundBg'", ImageView.class);
    target.sendFeedbackButton = Utils.findRequiredViewAsType(source, R.id.send_feedback, "field 'sendFeedbackButton'", ImageView.class);
    target.feedDetailLayout = Utils.findRequiredView(source, R.id.feed_detail_layout, "field 'feedDetailLayout'");
    target.mAlertView = Utils.findRequiredViewAsType(source, R.id.alert_view, "field 'mAlertView'", TextView.class);
    target.mFeedbackListingCounting = Utils.findRequiredViewAsType(source, R.id.feed_count, "field 'mFeedbackListingCounting'", TextView.class);
    target.mFeedbackListingLayout = Utils.findRequiredView(source, R.id.feedback_listing_layout, "field 'mFeedbackListingLayout'");
    target.mFeedbackListingRecyclerView = Utils.findRequiredViewAsType(source, R.id.feeds_recycler_view, "field 'mFeedbackListingRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityFeedDetail target = this.target;
    // Unbinding twice throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each field to null drops the activity's references to its views.
    target.layoutBottomSheet = null;
    target.layoutFeedbackHints = null;
    target.layoutBottom = null;
    target.layoutFeedbackTextBox = null;
    target.feedbackTextBox = null;
    target.backgroundBg = null;
    target.sendFeedbackButton = null;
    target.feedDetailLayout = null;
    target.mAlertView = null;
    target.mFeedbackListingCounting = null;
    target.mFeedbackListingLayout = null;
    target.mFeedbackListingRecyclerView = null;
  }
}
