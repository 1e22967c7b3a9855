package sa.talrolor.base.picasso;

import com.squareup.picasso.Picasso;

/**
 * What PicassoRequestObj needs from its owner: the client and the default image ids.
 */
public interface ClientRef {

    Picasso getClient();

    int getPlaceHolder();

    int getErrorImg();
}
