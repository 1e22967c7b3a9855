/*
 * Sets ActivityLeaderBoard's back button, tab strip and pager fields from views found by id, and
 * sets them back to null on unbind so the views are no longer held through the activity.
 */
package sa.ch.raply;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActivityLeaderBoard_ViewBinding implements Unbinder {
  private ActivityLeaderBoard target;

  @UiThread
  public ActivityLeaderBoard_ViewBinding(ActivityLeaderBoard target) {
    // Ids are searched in the window's decor view, so this must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityLeaderBoard_ViewBinding(ActivityLeaderBoard target, View source) {
    // Kept so unbind can tell whether it has already run.
    this.target = target;

    // The quoted text names the field in the error raised when the id is missing or the view has
    // another type.
    target.mBackImageView = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackImageView'", ImageView.class);
    target.mTabsLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabsLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityLeaderBoard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind fails at the check above.
    this.target = null;

    target.mBackImageView = null;
    target.mTabsLayout = null;
    target.mViewPager = null;
  }
}
