/*
 * Binds the views of the FragmentVideos layout to fields on the fragment, and releases them again.
 * The constructor looks up each view by resource id under the given root view and stores it in the
 * matching target field. unbind nulls those same fields and drops the fragment reference. The
 * constructor needs an inflated layout that contains every listed id and runs on the UI thread.
 * unbind may run only once per binding instance.
 */
package sa.ch.raply.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

import sa.ch.raply.R;

import tyrantgit.widget.HeartLayout;

public class FragmentVideos_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind; null here means the bindings were already
   * cleared.
   */
  private FragmentVideos target;

  /**
   * Butter Knife's findRequiredView throws if the id is absent under source, and its message names
   * the field. findRequiredViewAsType also casts to the given class and throws when the view has
   * another type, so a layout change surfaces at bind time rather than later.
   */
  @UiThread
  public FragmentVideos_ViewBinding(FragmentVideos target, View source) {
    this.target = target;

    // Fields bound with findRequiredView receive a plain View, so their declared type on the
    // fragment must accept View. To bind one as a specific widget, switch it to
    // findRequiredViewAsType with that class.
    target.mShareLayout = Utils.findRequiredView(source, R.id.share_layout, "field 'mShareLayout'");
    target.mDownloadLayout = Utils.findRequiredView(source, R.id.download_layout, "field 'mDownloadLayout'");
    target.mDownloadImageView = Utils.findRequiredView(source, R.id.download_imgview, "field 'mDownloadImageView'");
    target.mDownloadTextView = Utils.findRequiredView(source, R.id.download_count, "field 'mDownloadTextView'");
    target.mSwipeTutorial = Utils.findRequiredViewAsType(source, R.id.tutorial_swipe, "field 'mSwipeTutorial'", ImageView.class);
    target.mMainFeedbackLayout = Utils.findRequiredView(source, R.id.main_feedback_layout, "field 'mMainFeedbackLayout'");
    target.mHeartsView = Utils.findRequiredViewAsType(source, R.id.heartsView, "field 'mHeartsView'", HeartLayout.class);
    target.mOverflowImageView = Utils.findRequiredView(source, R.id.overflow_icon, "field 'mOverflowImageView'");
    target.mCommentTextView = Utils.findRequiredViewAsType(source, R.id.comment_counttextview, "field 'mCommentTextView'", TextView.class);
    target.mFeedbackClose = Utils.findRequiredViewAsType(source, R.id.feed_close, "field 'mFeedbackClose'", ImageView.class);
    target.mLikeCountTextView = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'mLikeCountTextView'", TextView.class);
    target.mPostNameTextView = Utils.findRequiredViewAsType(source, R.id.post_name, "field 'mPostNameTextView'", TextView.class);
    // The video surface is an ExoPlayer PlayerView, so the layout element with this id must be
    // that class or a subclass for the cast to succeed.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", PlayerView.class);
    target.mCommentLinearLayout = Utils.findRequiredView(source, R.id.comments_layout, "field 'mCommentLinearLayout'");
    target.mHeartLinearLayout = Utils.findRequiredView(source, R.id.likes_layout, "field 'mHeartLinearLayout'");
    target.mLikeImageView = Utils.findRequiredViewAsType(source, R.id.like_imgview, "field 'mLikeImageView'", ImageView.class);
    target.mBackImageView = Utils.findRequiredViewAsType(source, R.id.cross_icon, "field 'mBackImageView'", ImageView.class);
    target.mUserNameTextView = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserNameTextView'", TextView.class);
    target.layoutFeedbackHints = Utils.findRequiredViewAsType(source, R.id.feedbacks_layout, "field 'layoutFeedbackHints'", LinearLayout.class);
    target.layoutBottom = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'layoutBottom'", LinearLayout.class);
    target.layoutFeedbackTextBox = Utils.findRequiredViewAsType(source, R.id.feedback_textbox_layout, "field 'layoutFeedbackTextBox'", LinearLayout.class);
    target.feedbackTextBox = Utils.findRequiredViewAsType(source, R.id.feedback_edittext, "field 'feedbackTextBox'", EditText.class);
    target.backgroundBg = Utils.findRequiredViewAsType(source, R.id.bg_black, "field 'backgroundBg'", ImageView.class);
    target.sendFeedbackButton = Utils.findRequiredViewAsType(source, R.id.send_feedback, "field 'sendFeedbackButton'", ImageView.class);
    target.mAlertView = Utils.findRequiredViewAsType(source, R.id.alert_view, "field 'mAlertView'", TextView.class);
    target.mFeedbackListingCounting = Utils.findRequiredViewAsType(source, R.id.feed_count, "field 'mFeedbackListingCounting'", TextView.class);
    target.mFeedbackListingLayout = Utils.findRequiredView(source, R.id.feedback_listing_layout, "field 'mFeedbackListingLayout'");
    target.mFeedbackListingRecyclerView = Utils.findRequiredViewAsType(source, R.id.feeds_recycler_view, "field 'mFeedbackListingRecyclerView'", RecyclerView.class);
    // Any field added here must also be nulled in unbind, or the fragment keeps a reference to
    // that view after the bindings are cleared.
    target.mBadPositionLayout = Utils.findRequiredViewAsType(source, R.id.bad_position_views, "field 'mBadPositionLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The reference is copied to a local and cleared before any field is touched, so a second call
    // sees null and throws instead of silently repeating the work.
    FragmentVideos target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor assigned, in the same order. After this the fragment no
    // longer holds any of these views.
    target.mShareLayout = null;
    target.mDownloadLayout = null;
    target.mDownloadImageView = null;
    target.mDownloadTextView = null;
    target.mSwipeTutorial = null;
    target.mMainFeedbackLayout = null;
    target.mHeartsView = null;
    target.mOverflowImageView = null;
    target.mCommentTextView = null;
    target.mFeedbackClose = null;
    target.mLikeCountTextView = null;
    target.mPostNameTextView = null;
    target.mVideoView = null;
    target.mCommentLinearLayout = null;
    target.mHeartLinearLayout = null;
    target.mLikeImageView = null;
    target.mBackImageView = null;
    target.mUserNameTextView = null;
    target.layoutFeedbackHints = null;
    target.layoutBottom = null;
    target.layoutFeedbackTextBox = null;
    target.feedbackTextBox = null;
    target.backgroundBg = null;
    target.sendFeedbackButton = null;
    target.mAlertView = null;
    target.mFeedbackListingCounting = null;
    target.mFeedbackListingLayout = null;
    target.mFeedbackListingRecyclerView = null;
    target.mBadPositionLayout = null;
  }
}
