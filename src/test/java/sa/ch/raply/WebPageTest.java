package sa.ch.raply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 17: ActivityWebView loads mUrl and shows its progress bar while the page loads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void loadsTheUrlWithAProgressBarUntilThePageHasLoaded() {
        ActivityWebView.mUrl = Backend.API + "terms.html";
        ActivityWebView activity = Robolectric.buildActivity(ActivityWebView.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        View progress = activity.findViewById(R.id.progress_bar);

        assertEquals(Backend.API + "terms.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // the engine's calls as the page loads
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ActivityWebView.mUrl);
        assertEquals(View.GONE, progress.getVisibility());
        // a redirect or a link starts another page: the bar shows again
        shadowOf(webView).getWebViewClient().onPageStarted(webView, Backend.API + "privacy.html", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
    }
}
