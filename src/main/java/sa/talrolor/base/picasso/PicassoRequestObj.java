/*
 * Issues Picasso loads that share one completion callback, with placeholder and error images
 * resolved per request object. Each load method turns its source into a Uri or passes a File. It
 * applies a sizing mode (fit, centerCrop, centerInside, resize or none), then an optional
 * transformation, then the placeholder and error image. Results go into an ImageView with the
 * callback, or into a Target without it. A zero in the placeholder array means "use the ClientRef
 * default". A ColorDrawable, when set, replaces the placeholder only for the ImageView loads from
 * a String URL or a File.
 */
package sa.talrolor.base.picasso;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;

public class PicassoRequestObj {

    /**
     * Index 0 is the placeholder and index 1 the error image; the array needs at least one element
     * because getPlaceHolder reads index 0 unconditionally.
     */
    private int[] mPlaceholders;
    private final Callback callback;
    private ClientRef mClientRef;
    private ColorDrawable mColorDrawable;

    public PicassoRequestObj(ClientRef clientRef, Callback callback, int[] mPlaceholders) {
        this.mClientRef = clientRef;
        this.callback = callback;
        this.mPlaceholders = mPlaceholders;
    }

    /**
     * Only this constructor sets the colour placeholder.
     */
    public PicassoRequestObj(ClientRef clientRef, Callback callback, int[] mPlaceholders, ColorDrawable mColorDrawable) {
        this.mClientRef = clientRef;
        this.callback = callback;
        this.mPlaceholders = mPlaceholders;
        this.mColorDrawable = mColorDrawable;
    }

    public void load(String url, ImageView targetView){
        if(mColorDrawable!=null)
            mClientRef.getClient().load(Uri.parse(url))
                    .placeholder(mColorDrawable)
                    .error(getErrorImage())
                    .into(targetView, callback);
        else
            mClientRef.getClient().load(Uri.parse(url))
                .placeholder(getPlaceHolder())
                .error(getErrorImage())
                .into(targetView, callback);
    }

    public void load(Uri uri, ImageView targetView) {
        mClientRef.getClient().load(uri)
                .placeholder(getPlaceHolder())
                .error(getErrorImage())
                .into(targetView, callback);
    }

    /**
     * Targets get no callback here; the Target itself receives the success or failure.
     */
    public void load(String url, Target target) {
        mClientRef.getClient().load(Uri.parse(url))
                .placeholder(getPlaceHolder())
                .error(getErrorImage())
                .into(target);
    }

    /**
     * Sets neither a placeholder nor an error image.
     */
    public void loadNoPlaceHolder(String url, Target target) {
        mClientRef.getClient().load(Uri.parse(url))
                .into(target);
    }


    public void load(String uri, ImageView targetView, Transformation transformerCircle) {
        // A null uri returns without loading, so neither the view nor the callback is touched;
        // loadCenterFit behaves the same way.
        if (uri == null) return;
        // fit() waits until the view is measured and resizes to its bounds, and centerCrop then
        // crops the image to fill them.
        mClientRef.getClient().load(Uri.parse(uri))
                .centerCrop()
                .fit()
                .transform(transformerCircle)
                .placeholder(getPlaceHolder())
                .error(getErrorImage())
                .into(targetView, callback);
    }

    /**
     * resize must hold at least two values, width then height, or the indexing throws; e.g.
     * load(u, v, null, 200, 100) decodes at 200x100 with no transformation.
     */
    public void load(String uri, ImageView targetView, Transformation transformation, int... resize) {
        if (transformation == null)
            mClientRef.getClient().load(Uri.parse(uri))
                    .resize(resize[0], resize[1])
                    .placeholder(getPlaceHolder())
                    .error(getErrorImage())
                    .into(targetView, callback);
        else
            mClientRef.getClient().load(Uri.parse(uri))
                    .transform(transformation)
                    .resize(resize[0], resize[1])
                    .placeholder(getPlaceHolder())
                    .error(getErrorImage())
                    .into(targetView, callback);
    }

    public void loadCenterFit(String uri, ImageView targetView) {
        if (uri == null) return;
        mClientRef.getClient().load(Uri.parse(uri))
                .centerCrop()
                .fit()
                .placeholder(getPlaceHolder())
                .error(getErrorImage())
                .into(targetView, callback);
    }

    public void loadCenterFit(String uri, ImageView targetView, Transformation transformation) {
        if (uri == null) return;
        mClientRef.getClient().load(Uri.parse(uri))
                .centerCrop()
                .fit()
                .transform(transformation)
                .placeholder(getPlaceHolder())
                .error(getErrorImage())
                .into(targetView, callback);
    }

    public void loadFit(String uri, ImageView targetView) {
        mClientRef.getClient().load(Uri.parse(uri))
                .fit()
                .placeholder(getPlaceHolder())
                .error(getErrorImage())
                .into(targetView, callback);
    }

    /**
     * Reads the view's width and height at call time, so the result depends on the view already
     * being laid out; unlike fit() it does not wait for measurement.
     */
    public void loadCenter(String uri, ImageView targetView) {
        mClientRef.getClient().load(Uri.parse(uri))
                .centerCrop()
                .resize(targetView.getWidth(), targetView.getHeight())
                .placeholder(getPlaceHolder())
                .error(getErrorImage())
                .into(targetView, callback);
    }

    /**
     * Same sizing as loadCenter, but scales the image to fit inside the view's current bounds
     * instead of cropping it.
     */
    public void loadCenterInside(String uri, ImageView targetView){
        mClientRef.getClient().load(Uri.parse(uri))
                .centerInside()
                .resize(targetView.getWidth(), targetView.getHeight())
                .placeholder(getPlaceHolder())
                .error(getErrorImage())
                .into(targetView, callback);
    }

    public void load(File file, ImageView imageView) {
        if(mColorDrawable!=null)
            mClientRef.getClient().load(file)
                    .placeholder(mColorDrawable)
                    .error(getErrorImage())
                    .into(imageView, callback);

        else
            mClientRef.getClient().load(file)
                    .placeholder(getPlaceHolder())
                    .error(getErrorImage())
                    .into(imageView, callback);

    }

    public int getPlaceHolder() {
        // E.g. {0, R.drawable.err} gives the ClientRef placeholder with err as the error image.
        return mPlaceholders[0] == 0 ? mClientRef.getPlaceHolder() : mPlaceholders[0];
    }

    public int getErrorImage() {
        // The length check allows a one-element array; e.g. {R.drawable.p} uses p as placeholder
        // and the ClientRef error image.
        return mPlaceholders.length > 1 && mPlaceholders[1] != 0 ? mPlaceholders[1] : mClientRef.getErrorImg();
    }
}
