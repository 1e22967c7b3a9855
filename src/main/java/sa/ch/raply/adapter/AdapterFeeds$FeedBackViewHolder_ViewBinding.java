/*
 * Butter Knife binding for the feedback header holder. The constructor looks up the five mood
 * image views by id in the row view and stores them in the holder's fields, failing if any is
 * missing or has the wrong type. unbind nulls those fields and drops the target, so calling it a
 * second time throws.
 */
package sa.ch.raply.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sa.ch.raply.R;

public class AdapterFeeds$FeedBackViewHolder_ViewBinding implements Unbinder {
  private AdapterFeeds.FeedBackViewHolder target;

  @UiThread
  public AdapterFeeds$FeedBackViewHolder_ViewBinding(AdapterFeeds.FeedBackViewHolder target,
      View source) {
    this.target = target;

    target.mSadImageView = Utils.findRequiredViewAsType(source, R.id.sad, "field 'mSadImageView'", ImageView.class);
    target.mAngryImageView = Utils.findRequiredViewAsType(source, R.id.angry, "field 'mAngryImageView'", ImageView.class);
    target.mNormalImageView = Utils.findRequiredViewAsType(source, R.id.normal, "field 'mNormalImageView'", ImageView.class);
    target.mSmileImageView = Utils.findRequiredViewAsType(source, R.id.smile, "field 'mSmileImageView'", ImageView.class);
    target.mLoveImageView = Utils.findRequiredViewAsType(source, R.id.love, "field 'mLoveImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterFeeds.FeedBackViewHolder target = this.target;
    // The target is cleared before the fields are, so a repeated unbind is caught here instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSadImageView = null;
    target.mAngryImageView = null;
    target.mNormalImageView = null;
    target.mSmileImageView = null;
    target.mLoveImageView = null;
  }
}
