/*
 * Wraps a Picasso client built with an OkHttp3 downloader and a listener that prints load
 * failures. It also acts as the ClientRef that PicassoRequestObj falls back on for placeholder and
 * error images. getInstance constructs a new instance, with its own client, on every call.
 * getRequestObj bundles this client with a callback and optional placeholder ids, and the circle
 * transformer is created lazily and then reused.
 */
package sa.talrolor.base.picasso;

import android.content.Context;
import android.net.Uri;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import sa.talrolor.base.R;
import sa.talrolor.base.picasso.transformation.CircleTransformer;

public class ImageSharedInstance implements ClientRef {

    private final Picasso mClient;

    private Context mContext;
    private CircleTransformer mCircleTransformer;

    private ImageSharedInstance(Context context) {
        mContext = context;
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                e.printStackTrace();
            }
        });
        builder.downloader(new OkHttp3Downloader(context));
        mClient = builder.build();
    }

    public static ImageSharedInstance getInstance(Context context) {
        return new ImageSharedInstance(context);
    }

    public PicassoRequestObj getRequestObj(Callback callback, int... mPlaceholders) {
        // With no ids given, {0, 0} is passed, which PicassoRequestObj reads as "use this class's
        // defaults"; e.g. getRequestObj(cb, R.drawable.x) keeps x as placeholder and falls back
        // here for the error image.
        return new PicassoRequestObj(this,callback, mPlaceholders.length < 1 ? new int[]{0, 0} : mPlaceholders);
    }

    @Override
    public Picasso getClient() {
        return mClient;
    }

    @Override
    public int getPlaceHolder() {
        // Placeholder and error image default to the same grey colour resource.
        return R.color.grey_500;
    }

    @Override
    public int getErrorImg() {
        return R.color.grey_500;
    }

    public Transformation getCircleTransformer() {
        // Created once per instance on first use and shared by later calls; the check is not
        // synchronized.
        if (mCircleTransformer == null)
            mCircleTransformer = new CircleTransformer();
        return mCircleTransformer;
    }
}
