/*
 * Binds the five feedback icons of a FeedBackViewHolder by id from its inflated row, and clears
 * them again on unbind. findRequiredViewAsType throws, naming the field in the message, when a
 * view is missing or has the wrong type. The holder's constructor therefore fails at once if the
 * header layout lacks any of the five ids.
 */
package sa.ch.raply.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sa.ch.raply.R;

public class AdapterUserFeeds$FeedBackViewHolder_ViewBinding implements Unbinder {
  private AdapterUserFeeds.FeedBackViewHolder target;

  @UiThread
  public AdapterUserFeeds$FeedBackViewHolder_ViewBinding(AdapterUserFeeds.FeedBackViewHolder target,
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
    AdapterUserFeeds.FeedBackViewHolder target = this.target;
    // unbind works once only: target is cleared before the fields, so a second call throws here
    // instead of touching a holder that is already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSadImageView = null;
    target.mAngryImageView = null;
    target.mNormalImageView = null;
    target.mSmileImageView = null;
    target.mLoveImageView = null;
  }
}
