/*
 * Drives ActivityFeeds against the server that Backend.start() brings up. Banner state is steered
 * through PrefsManager keys and UserAuth; then the test taps the banner's love, sad and smile
 * views and checks the dialogs, the saved ratings and whether row 0 of the grid is the header.
 * Each run signs up a new nanoTime-based email with one public video, so the feed has rows and
 * that user's feedback list starts empty. Ratings are saved asynchronously, so results are awaited
 * with Backend.idleUntil.
 */
package sa.ch.raply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;


import sa.ch.raply.adapter.AdapterFeeds;
import sa.talrolor.base.utils.PrefsManager;
import sa.talrolor.base.utils.UserAuth;

/** Job 3: the rate-the-app banner atop the feed, its dialogs and saveFeedBack, and when it shows. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * Fresh per test, so feedback saved by other tests never lands in this user's list.
     */
    private String mEmail;
    /**
     * The activity openFeed built last; strings, started intents and the bottom sheet are read
     * from it.
     */
    private ActivityFeeds mFeeds;

    @Before
    public void setUp() throws IOException {
        Backend.start();
        mEmail = "rate" + System.nanoTime() + "@raply.example";
        Backend.saveVideo(mEmail, "Rated rap", true); // signed up, and the feed is not empty
    }

    @Test
    public void highRatingIsSavedAndOffersTheStore() throws Exception {
        RecyclerView list = feedWithBanner();
        // the banner and the section titles take the grid's full width, a video half of it
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
        // Position 0 is the banner, 1 a section title and 2 a video, so with two spans the sizes
        // read 2, 2, 1.
        assertEquals(Arrays.asList(2, 2, 1), Arrays.asList(spans.getSpanSize(0), spans.getSpanSize(1), spans.getSpanSize(2)));

        // Love saves rating 5 at once, before the dialog is answered. RATE_COUNT reaches 5, the
        // server holds one entry with rateCount 5 and empty feedback, and the banner row leaves
        // the grid.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.love).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(mFeeds.getString(R.string.good_feedback_title), dialog.getTitleView().getText().toString());
        assertTrue(Backend.idleUntil(() -> PrefsManager.getInt("RATE_COUNT", 0) == 5, 15000));
        assertEquals(1, feedbacks().size());
        assertEquals(5, feedbacks().get(0).getAsJsonObject().get("rateCount").getAsInt());
        assertEquals("", feedbacks().get(0).getAsJsonObject().get("feedback").getAsString());
        assertTrue(Backend.idleUntil(() -> !headerShown(list), 5000));

        // The positive button then starts an activity whose intent data begins with the market
        // details prefix.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(shadowOf(mFeeds).getNextStartedActivity().getData().toString().startsWith("market://details?id="));
    }

    @Test
    public void lowRatingSendsTheTypedText() throws Exception {
        RecyclerView list = feedWithBanner();
        // Sad opens the other dialog and, unlike love, saves nothing until positive is pressed;
        // then rating 2 is stored with the typed text and the email as userId.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sad).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(mFeeds.getString(R.string.bad_feedback_title), dialog.getTitleView().getText().toString());
        assertEquals(0, feedbacks().size()); // nothing saved before the dialog is answered
        dialog.getInputEditText().setText("More beats please");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Backend.idleUntil(() -> PrefsManager.getInt("RATE_COUNT", 0) == 2, 15000));
        JsonObject saved = feedbacks().get(0).getAsJsonObject();
        assertEquals(2, saved.get("rateCount").getAsInt());
        assertEquals("More beats please", saved.get("feedback").getAsString());
        assertEquals(mEmail, saved.get("userId").getAsString());
    }

    @Test
    public void bannerWaitsForTheCameraTutorialAndStaysAwayOnceRated() throws Exception {
        // Logged in but with IS_CAMERA_TUTORIAL unset, the feed loads and the banner flag turns
        // true, yet row 0 is not the header.
        login();
        ActivityController<ActivityFeeds> controller = Robolectric.buildActivity(ActivityFeeds.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.feed_rv);
        assertTrue(Backend.idleUntil(() -> list.getChildCount() > 0 && PrefsManager.getBoolean("IS_SHOW_FEEDBACK_BANNER", false), 15000));
        assertFalse(headerInList(list));
        // the record screen sets the flag; back on the feed, the banner shows
        controller.pause().stop();
        PrefsManager.putBoolean("IS_CAMERA_TUTORIAL", true);
        controller.restart().resume();
        assertTrue(Backend.idleUntil(() -> headerShown(list), 5000));

        // rated in this install (RATE_COUNT) though the server has no rating of his
        PrefsManager.putInt("RATE_COUNT", 3);
        // A non-zero RATE_COUNT alone keeps the header out of a newly built feed.
        assertFalse(headerInList(openFeed()));
        // rated on another phone: getFeedbackById clears IS_SHOW_FEEDBACK_BANNER
        Backend.post(Backend.API + "api/feedbacks", "{\"userId\":\"" + mEmail + "\",\"rateCount\":4,\"feedback\":\"\"}");
        // Reset so that only the server's rating can keep the banner away this time.
        PrefsManager.putInt("RATE_COUNT", 0);
        RecyclerView again = openFeed();
        assertTrue(Backend.idleUntil(() -> !PrefsManager.getBoolean("IS_SHOW_FEEDBACK_BANNER", true), 15000));
        assertFalse(headerInList(again));
    }

    @Test
    public void guestTappingTheBannerGetsTheLoginSheet() {
        // a banner left from an earlier session, no one logged in now
        PrefsManager.putBoolean("IS_SHOW_FEEDBACK_BANNER", true);
        PrefsManager.putBoolean("IS_CAMERA_TUTORIAL", true);
        RecyclerView list = openFeed();
        assertTrue(Backend.idleUntil(() -> headerShown(list), 15000));
        // For a guest, smile expands the login bottom sheet instead of rating, so RATE_COUNT stays
        // 0 and the banner stays.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smile).performClick();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(mFeeds.findViewById(R.id.bottom_sheet));
        assertTrue(Backend.idleUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED, 5000));
        assertEquals(0, PrefsManager.getInt("RATE_COUNT", 0));
        assertTrue(headerShown(list));
    }

    @Test
    public void ratingStaysOnTheBannerWhenTheServerIsUnreachable() throws Exception {
        RecyclerView list = feedWithBanner();
        // While the proxy points at a closed port, the love tap fails and a toast appears.
        // feedbacks() runs after close() restores the proxy, so it reaches the server and finds no
        // entry.
        try (AutoCloseable offline = Backend.offline()) {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.love).performClick();
            assertTrue(Backend.idleUntil(() -> ShadowToast.getLatestToast() != null, 15000));
        }
        // A failed save leaves RATE_COUNT at 0 and the banner in place.
        assertEquals(0, PrefsManager.getInt("RATE_COUNT", 0));
        assertTrue(headerShown(list));
        assertEquals(0, feedbacks().size());
    }

    // ------------------------------------------------------------------ helpers

    private void login() {
        UserAuth.setUserId(mEmail); // as FragmentLogin stores him
        UserAuth.setEmail(mEmail);
        UserAuth.setAuthToken(mEmail);
        UserAuth.setIsUserLoggedIn(true);
    }

    private RecyclerView openFeed() {
        // Overwrites mFeeds on each call, so later lookups go to the newest activity; then waits
        // until the grid has at least one row.
        mFeeds = Robolectric.buildActivity(ActivityFeeds.class).setup().get();
        RecyclerView list = mFeeds.findViewById(R.id.feed_rv);
        assertTrue(Backend.idleUntil(() -> list.getChildCount() > 0, 15000));
        return list;
    }

    /** A logged-in user who has seen the camera tutorial and not rated yet: the banner heads the feed. */
    private RecyclerView feedWithBanner() {
        login();
        PrefsManager.putBoolean("IS_CAMERA_TUTORIAL", true);
        RecyclerView list = openFeed();
        assertTrue(Backend.idleUntil(() -> headerShown(list), 15000));
        return list;
    }

    /** The banner row is on screen at the top of the grid. */
    private static boolean headerShown(RecyclerView list) {
        // Needs an attached, bound holder at position 0, so it turns false once the banner row is
        // removed from the grid.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        return first != null && first.getItemViewType() == AdapterFeeds.ITEM_VIEW_TYPE_HEADER && first.itemView.isAttachedToWindow();
    }

    private static boolean headerInList(RecyclerView list) {
        // Asks the adapter alone, so it answers without a layout pass or a bound holder.
        return list.getAdapter().getItemViewType(0) == AdapterFeeds.ITEM_VIEW_TYPE_HEADER;
    }

    private JsonArray feedbacks() throws IOException {
        // The ratings the server holds for mEmail, parsed as a JSON array.
        return new JsonParser().parse(Backend.get(Backend.API + "api/feedbacks/user/" + mEmail)).getAsJsonArray();
    }
}
