/*
 * Shows one web page in a WebView, with a progress bar that is visible from the start of each page
 * load until it finishes. The URL comes from the static mUrl field, not from an Intent extra, so a
 * caller must assign it before starting the activity.
 */
package sa.ch.raply;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class ActivityWebView extends AppCompatActivity {

    /**
     * Being static, these values outlive any single instance and are shared by all of them.
     */
    public static String mTitle, mUrl;
    private ProgressBar mProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mProgressBar = findViewById(R.id.progress_bar);

        WebView webView = findViewById(R.id.webview);
        initWebView(webView);
        // loadUrl runs after initWebView, so both clients are in place before the first page
        // starts.
        webView.loadUrl(mUrl);
    }

    private void initWebView(WebView webView) {
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for each page start in this view, so every navigation inside it shows the
                // bar again until onPageFinished hides it.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
        };

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        };


        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        // A wide viewport with overview mode lays the page out at its own width, then zooms out to
        // fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setAppCacheEnabled(false);                    //disable cache by default
        // LOAD_DEFAULT uses cached resources when the HTTP headers allow it and fetches them
        // otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setScrollbarFadingEnabled(false);

    }

}
