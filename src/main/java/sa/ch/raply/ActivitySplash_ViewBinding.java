/*
 * Connects ActivitySplash's three annotated view fields to views in its layout and clears them on
 * unbind. ButterKnife.bind(activity) finds this class by its name.
 */
package sa.ch.raply;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActivitySplash_ViewBinding implements Unbinder {
  private ActivitySplash target;

  @UiThread
  public ActivitySplash_ViewBinding(ActivitySplash target) {
    // The window's decor view is the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivitySplash_ViewBinding(ActivitySplash target, View source) {
    this.target = target;

    target.mSkipButton = Utils.findRequiredViewAsType(source, R.id.skip_button, "field 'mSkipButton'", TextView.class);
    target.mFacebookButton = Utils.findRequiredViewAsType(source, R.id.facebook, "field 'mFacebookButton'", TextView.class);
    target.layoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'layoutBottomSheet'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivitySplash target = this.target;
    // A second unbind throws instead of doing nothing, because target is set to null before the
    // fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSkipButton = null;
    target.mFacebookButton = null;
    target.layoutBottomSheet = null;
  }
}
