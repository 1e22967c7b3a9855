/*
 * Butter Knife binding that finds the title TextView in a title row and stores it in the holder.
 * unbind nulls that field and the target, and throws if it is called twice.
 */
package sa.ch.raply.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sa.ch.raply.R;

public class AdapterFeeds$TitleViewHolder_ViewBinding implements Unbinder {
  private AdapterFeeds.TitleViewHolder target;

  @UiThread
  public AdapterFeeds$TitleViewHolder_ViewBinding(AdapterFeeds.TitleViewHolder target,
      View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterFeeds.TitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
  }
}
