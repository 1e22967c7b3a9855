/*
 * Fills ActivityVideoTitle's six annotated view fields from the activity's layout and sets them to
 * null again on unbind. ButterKnife.bind(this) in onCreate finds this class by its name. A missing
 * id, or a view of the wrong type, stops binding with an IllegalStateException that names the
 * field.
 */
package sa.ch.raply;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActivityVideoTitle_ViewBinding implements Unbinder {
  private ActivityVideoTitle target;

  @UiThread
  public ActivityVideoTitle_ViewBinding(ActivityVideoTitle target) {
    // The decor view is the search root, so binding must come after setContentView, as onCreate
    // does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityVideoTitle_ViewBinding(ActivityVideoTitle target, View source) {
    this.target = target;

    // The quoted description is used only in the exception message when the view is missing or has
    // another type.
    target.mPostNameEditText = Utils.findRequiredViewAsType(source, R.id.editext, "field 'mPostNameEditText'", EditText.class);
    target.mBackView = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackView'", ImageView.class);
    target.mThumbImageView = Utils.findRequiredViewAsType(source, R.id.screenshot_imgview, "field 'mThumbImageView'", ImageView.class);
    target.mSavePrivately = Utils.findRequiredViewAsType(source, R.id.save_privately, "field 'mSavePrivately'", TextView.class);
    target.mSavePublicly = Utils.findRequiredViewAsType(source, R.id.save_publicly, "field 'mSavePublicly'", TextView.class);
    target.layoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'layoutBottomSheet'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityVideoTitle target = this.target;
    // Calling unbind a second time throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so the null check above catches any later call.
    this.target = null;

    target.mPostNameEditText = null;
    target.mBackView = null;
    target.mThumbImageView = null;
    target.mSavePrivately = null;
    target.mSavePublicly = null;
    target.layoutBottomSheet = null;
  }
}
