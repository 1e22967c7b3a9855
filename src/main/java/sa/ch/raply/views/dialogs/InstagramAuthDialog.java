package sa.ch.raply.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sa.ch.raply.R;

/**
 * Instagram sign-in page in a WebView (implicit flow). The page redirects to the app's redirect
 * uri with "#access_token=..." appended; that redirect is caught, not loaded, and the token goes to
 * the listener.
 */
public class InstagramAuthDialog extends Dialog {

    private static final String ACCESS_TOKEN_KEY = "access_token=";

    private final InstaAuthenticationListener mListener;
    private final String mRedirectUri;
    private final String mAuthorizeUrl;

    public InstagramAuthDialog(Context context, InstaAuthenticationListener listener) {
        super(context);
        mListener = listener;
        mRedirectUri = context.getString(R.string.instagram_redirect_uri);
        mAuthorizeUrl = "https://api.instagram.com/oauth/authorize/?client_id="
                + context.getString(R.string.instagram_client_id)
                + "&redirect_uri=" + Uri.encode(mRedirectUri)
                + "&response_type=token";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_instagram_auth);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        WebView webView = findViewById(R.id.instagram_web_view);
        // The sign-in page needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(mRedirectUri)) {
                    return false;
                }
                // A refused sign-in redirects with an error instead of a token; the dialog just
                // closes then.
                int tokenIndex = url.indexOf(ACCESS_TOKEN_KEY);
                if (tokenIndex != -1) {
                    mListener.onTokenReceived(url.substring(tokenIndex + ACCESS_TOKEN_KEY.length()));
                }
                dismiss();
                return true;
            }
        });
        webView.loadUrl(mAuthorizeUrl);
    }

    public interface InstaAuthenticationListener {
        void onTokenReceived(String auth_token);
    }
}
