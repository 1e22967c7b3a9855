/*
 * Assigns the progress_bar TextView from the source view to DialogDownloadVideo's mProgressBar.
 * unbind clears the field and may run only once; a second call throws IllegalStateException.
 */
package sa.ch.raply.views.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sa.ch.raply.R;

public class DialogDownloadVideo_ViewBinding implements Unbinder {
  private DialogDownloadVideo target;

  @UiThread
  public DialogDownloadVideo_ViewBinding(DialogDownloadVideo target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogDownloadVideo target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
  }
}
