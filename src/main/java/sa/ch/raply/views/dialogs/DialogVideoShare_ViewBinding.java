/*
 * Finds the share dialog's views under the given root and stores them in the target's fields, then
 * clears those fields again on unbind. The constructor does every lookup at once, and a missing id
 * makes that lookup throw with the field's description in the message. unbind must follow
 * construction and may run only once, because the second call finds no target and throws.
 */
package sa.ch.raply.views.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sa.ch.raply.R;

public class DialogVideoShare_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null here means the bindings are already cleared.
   */
  private DialogVideoShare target;

  /**
   * View lookups and field writes are made on the main thread.
   */
  @UiThread
  public DialogVideoShare_ViewBinding(DialogVideoShare target, View source) {
    this.target = target;

    // The source is the sheet dialog's decor view, passed by ButterKnife.bind(target, dialog).
    target.mMessagerView = Utils.findRequiredView(source, R.id.messenger, "field 'mMessagerView'");
    target.mMoreView = Utils.findRequiredView(source, R.id.more, "field 'mMoreView'");
    target.mFacebookView = Utils.findRequiredView(source, R.id.facebook, "field 'mFacebookView'");
    target.mInstagramView = Utils.findRequiredView(source, R.id.instagram, "field 'mInstagramView'");
    target.mInstaStoriesView = Utils.findRequiredView(source, R.id.stories, "field 'mInstaStoriesView'");
    target.mCancelView = Utils.findRequiredView(source, R.id.cancel, "field 'mCancelView'");
    // These lookups also cast the view to the given class, so a view of another type under that id
    // fails here.
    target.mVideoPreview = Utils.findRequiredViewAsType(source, R.id.video_preview, "field 'mVideoPreview'", ImageView.class);
    target.mHeaderLabelView = Utils.findRequiredViewAsType(source, R.id.header, "field 'mHeaderLabelView'", TextView.class);
    target.mUploadedLabelView = Utils.findRequiredViewAsType(source, R.id.uploaded, "field 'mUploadedLabelView'", TextView.class);
  }

  /**
   * A subclass that overrides unbind must call this one so the base fields are cleared too.
   */
  @Override
  @CallSuper
  public void unbind() {
    DialogVideoShare target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a later unbind hits the check above.
    this.target = null;

    // From here on the dialog's fields read null, so no code may touch these views after unbind.
    target.mMessagerView = null;
    target.mMoreView = null;
    target.mFacebookView = null;
    target.mInstagramView = null;
    target.mInstaStoriesView = null;
    target.mCancelView = null;
    target.mVideoPreview = null;
    target.mHeaderLabelView = null;
    target.mUploadedLabelView = null;
  }
}
