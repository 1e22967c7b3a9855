/*
 * Binds the five views of FragmentLogin's login sheet from an inflated layout and clears them
 * again. The constructor looks up each id in source and assigns it to the matching field of
 * target, and Utils reports the named field when an id is missing. unbind nulls those fields and
 * drops target.
 */
package sa.ch.raply.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sa.ch.raply.R;

public class FragmentLogin_ViewBinding implements Unbinder {
  private FragmentLogin target;

  @UiThread
  public FragmentLogin_ViewBinding(FragmentLogin target, View source) {
    this.target = target;

    target.mFacebookButton = Utils.findRequiredView(source, R.id.btn_facebook, "field 'mFacebookButton'");
    target.mInstagramButton = Utils.findRequiredView(source, R.id.btn_insta, "field 'mInstagramButton'");
    target.mGoogleButton = Utils.findRequiredView(source, R.id.btn_google, "field 'mGoogleButton'");
    target.mBackgroundImageView = Utils.findRequiredViewAsType(source, R.id.background_img, "field 'mBackgroundImageView'", ImageView.class);
    target.mCloseImageView = Utils.findRequiredViewAsType(source, R.id.close_sheet, "field 'mCloseImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentLogin target = this.target;
    // target serves as the bound flag: a null value means unbind already ran, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFacebookButton = null;
    target.mInstagramButton = null;
    target.mGoogleButton = null;
    target.mBackgroundImageView = null;
    target.mCloseImageView = null;
  }
}
