/*
 * Drives the login bottom sheet of ActivityFeeds through Facebook, Google and Instagram results,
 * then checks UserAuth, PrefsManager, the server's stored user and the push token registered for
 * him. openSheetOnFeed must run first in each test, as it fills mFeeds and mSheet, which the
 * clicks and helpers then use. Push tokens are delivered by starting RaplyMessagingService before
 * sign-in, and fcmTokenOf reads them back from the server object through reflection. The logout
 * test instead signs a user in through UserAuth setters and logs out from ActivityProfile, then
 * checks the guest feed.
 */
package sa.ch.raply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import sa.ch.raply.fragments.FragmentLogin;
import sa.ch.raply.views.dialogs.InstagramAuthDialog;
import sa.talrolor.base.utils.PrefsManager;
import sa.talrolor.base.utils.UserAuth;
import standin.StandInServer;

/** Job 4: the login sheet (FragmentLogin) with Facebook, Google and Instagram, then the push token; UserAuth.logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set by openSheetOnFeed: the loaded feed and the behaviour of its login sheet.
     */
    private ActivityFeeds mFeeds;
    private BottomSheetBehavior<View> mSheet;

    @Before
    public void setUp() throws IOException {
        Backend.start();
        // Gives the feed a video from a unique poster, so it has something to load before the
        // sheet is opened.
        Backend.saveVideo("poster" + System.nanoTime() + "@raply.example", "A rap", true);
    }

    @Test
    public void facebookSignInFromTheFeedStoresTheUserAndRegistersThePushToken() throws Exception {
        // nanoTime keeps the token and the ids below apart from earlier runs against the same
        // server.
        String token = "fcm-" + System.nanoTime();
        newToken(token); // a guest: kept, nothing to register yet
        String email = "fb" + System.nanoTime() + "@raply.example";
        String fbId = "fb" + System.nanoTime();
        openSheetOnFeed();

        mFeeds.findViewById(R.id.btn_facebook).performClick();
        // The Facebook result is handed to the fragment's onActivityResult with request code
        // 64206, carrying the token, the user id and a graph_me JSON with id, names and e-mail.
        fragment().onActivityResult(64206, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "fb-token").putExtra("user_id", fbId)
                .putExtra("graph_me", "{\"id\":\"" + fbId + "\",\"first_name\":\"Mc\",\"last_name\":\"Flow\",\"email\":\"" + email + "\"}"));
        assertTrue(Backend.idleUntil(UserAuth::isLogin, 15000));
        // Fails unless the server's user was stored as signed in by facebook with fbId as
        // otherLoginId.
        JsonObject user = user(email, "facebook", fbId);
        // The server's _id goes to USER_ID_PREF_KEY, while UserAuth's user id, e-mail and token
        // are all the e-mail.
        assertEquals(user.get("_id").getAsString(), PrefsManager.getString("USER_ID_PREF_KEY", null));
        assertEquals(email, UserAuth.getUserId());
        assertEquals(email, UserAuth.getEmail());
        assertEquals(email, UserAuth.getUserToken());
        // The name is first and last name joined by a space.
        assertEquals("Mc Flow", UserAuth.getName());
        // The picture URL is built from the Facebook id, not taken from the graph data.
        assertEquals("https://graph.facebook.com/" + fbId + "/picture?type=large", UserAuth.getImageUrl());
        // the feed closes the sheet and shows the rank badge
        assertEquals(View.VISIBLE, mFeeds.findViewById(R.id.leaderboard).getVisibility());
        assertTrue(Backend.idleUntil(() -> mSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED, 5000));
        // then the push token is registered for him
        assertTrue(Backend.idleUntil(() -> token.equals(fcmTokenOf(email)), 15000));
    }

    @Test
    public void googleSignInLogsInWithTheAccount() throws Exception {
        String email = "g" + System.nanoTime() + "@raply.example";
        openSheetOnFeed();
        // A successful result with an account carrying id g-42, e-mail, names and photo URL.
        googleSignIn(Activity.RESULT_OK, googleAccount("\"id\":\"g-42\",\"email\":\"" + email
                + "\",\"givenName\":\"Gee\",\"displayName\":\"Gee Rapper\",\"photoUrl\":\"http://photos.example/g.png\""));
        assertTrue(Backend.idleUntil(UserAuth::isLogin, 15000));
        // Stored as signed in by google with the account id; the image URL is the account's
        // photoUrl unchanged.
        user(email, "google", "g-42");
        assertEquals(email, UserAuth.getUserId());
        assertEquals("http://photos.example/g.png", UserAuth.getImageUrl());
    }

    @Test
    public void signInFailuresLeaveTheGuestLoggedOut() throws Exception {
        openSheetOnFeed();
        // Facebook cancelled
        mFeeds.findViewById(R.id.btn_facebook).performClick();
        // A cancelled Facebook result with no data shows this toast.
        fragment().onActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled By User", ShadowToast.getTextOfLatestToast());
        // Google without an account in the result
        googleSignIn(Activity.RESULT_CANCELED, new Intent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("8")); // ApiException's status code
        // Google account without an e-mail: the server refuses the sign-up
        ShadowToast.reset();
        googleSignIn(Activity.RESULT_OK, googleAccount("\"id\":\"g-43\",\"givenName\":\"No\",\"displayName\":\"Mail\""));
        assertTrue(Backend.idleUntil(() -> ShadowToast.getLatestToast() != null, 15000));
        // The server's refusal text is shown as the toast.
        assertEquals("emailAddress is required", ShadowToast.getTextOfLatestToast());
        assertFalse(UserAuth.isLogin());
        assertNull(UserAuth.getEmail());
        // After all three failures the sheet stays expanded.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, mSheet.getState());
    }

    @Test
    public void instagramSignInThroughTheDialogStoresTheUserAndRegistersThePushToken() throws Exception {
        String token = "fcm-" + System.nanoTime();
        newToken(token);
        String name = "ig" + System.nanoTime();
        openSheetOnFeed();
        // The Instagram button shows an InstagramAuthDialog, taken as the latest dialog.
        mFeeds.findViewById(R.id.btn_insta).performClick();
        InstagramAuthDialog dialog = (InstagramAuthDialog) ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.instagram_web_view);
        String redirect = mFeeds.getString(R.string.instagram_redirect_uri);
        // The expected OAuth authorize URL for a token in the redirect: the server's Instagram
        // base, the client id, the encoded redirect URI and response_type=token.
        String authorize = StandInServer.INSTAGRAM_URL + "/oauth/authorize/?client_id=" + mFeeds.getString(R.string.instagram_client_id)
                + "&redirect_uri=" + android.net.Uri.encode(redirect) + "&response_type=token";
        assertEquals(authorize, shadowOf(web).getLastLoadedUrl());

        // the page's part: its form sends the user's name, the redirect it answers goes to the dialog
        String back = signInPage(authorize + "&username=" + name);
        assertTrue(back, back.startsWith(redirect + "#access_token="));
        // Handing the redirect to the dialog's WebViewClient must be handled by the app (true) and
        // close the dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
        assertFalse(dialog.isShowing());
        assertTrue(Backend.idleUntil(UserAuth::isLogin, 15000));
        // The e-mail the server derives from the name: for name "ig123" it is
        // "ig123ig123@user-mail.example".
        String email = name + name + "@user-mail.example";
        // The token is everything after the first '=', which holds only while the redirect URI
        // itself has no '='; the user's id is then read from /v1/users/self/.
        String instagramId = new JsonParser().parse(Backend.get(StandInServer.INSTAGRAM_URL + "/v1/users/self/?access_token="
                + back.substring(back.indexOf('=') + 1))).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
        user(email, "instagram", instagramId);
        assertEquals(email, UserAuth.getUserId());
        assertTrue(Backend.idleUntil(() -> token.equals(fcmTokenOf(email)), 15000));

        // a refused sign-in (no user) redirects with an error: the dialog closes, no one else is signed in
        UserAuth.logout();
        mFeeds.findViewById(R.id.btn_insta).performClick();
        dialog = (InstagramAuthDialog) ShadowDialog.getLatestDialog();
        web = dialog.findViewById(R.id.instagram_web_view);
        // Without a username the page redirects with an error; the client still handles it and
        // closes the dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signInPage(authorize)));
        assertFalse(dialog.isShowing());
        // The condition is never true, so this only idles for 500 ms, giving a late sign-in the
        // chance to happen before the check; its result is ignored.
        Backend.idleUntil(() -> false, 500);
        assertFalse(UserAuth.isLogin());
    }

    @Test
    public void logoutFromTheProfileTurnsTheAppBackToAGuest() throws Exception {
        String email = "out" + System.nanoTime() + "@raply.example";
        // Gives this user a video on the server before his profile opens.
        Backend.saveVideo(email, "Mine", true);
        UserAuth.setUserId(email); // as FragmentLogin stores him
        UserAuth.setEmail(email);
        UserAuth.setAuthToken(email);
        UserAuth.setIsUserLoggedIn(true);
        UserAuth.setPassword("secret");
        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        // Logout finishes the profile and clears the stored login.
        profile.findViewById(R.id.logout).performClick();
        assertTrue(profile.isFinishing());
        assertFalse(UserAuth.isLogin());
        assertEquals("", UserAuth.getUserToken());
        assertEquals("", UserAuth.getPassword());

        // a guest's feed: no rank badge, the avatar opens the login sheet, no push token is sent
        newToken("fcm-after-logout");
        openSheetOnFeed();
        assertEquals(View.GONE, mFeeds.findViewById(R.id.leaderboard).getVisibility());
        // The avatar opens the sheet for a guest, so no activity is started.
        assertNull(shadowOf(mFeeds).getNextStartedActivity());
        assertNull(fcmTokenOf(email));
    }

    // ------------------------------------------------------------------ helpers

    /** The feed, loaded, with its login sheet opened by the avatar button as a guest taps it. */
    private void openSheetOnFeed() {
        // Each call builds a fresh feed and replaces mFeeds and mSheet.
        mFeeds = Robolectric.buildActivity(ActivityFeeds.class).setup().get();
        // Waits up to 15000 ms for the feed list's adapter, so the screen is loaded before the
        // sheet is used.
        assertTrue(Backend.idleUntil(() -> ((RecyclerView) mFeeds.findViewById(R.id.feed_rv)).getAdapter() != null, 15000));
        mSheet = BottomSheetBehavior.from(mFeeds.findViewById(R.id.bottom_sheet));
        // The avatar tap opens the sheet, which must reach STATE_EXPANDED within 5000 ms.
        mFeeds.findViewById(R.id.rap_icon).performClick();
        assertTrue(Backend.idleUntil(() -> mSheet.getState() == BottomSheetBehavior.STATE_EXPANDED, 5000));
    }

    /** The Instagram sign-in page's answer to its form: the redirect it sends the browser to. */
    private static String signInPage(String url) throws IOException {
        // Redirects are not followed, so the 302 and its Location header stay visible; the
        // response is closed by the try block.
        try (Response page = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(302, page.code());
            return page.header("Location");
        }
    }

    /** The Google sign-in screen the sheet starts answers with the result. */
    private void googleSignIn(int resultCode, Intent result) {
        // Taps the Google button, then answers the activity it started for result with the given
        // code and data, as the sign-in screen would.
        mFeeds.findViewById(R.id.btn_google).performClick();
        shadowOf(mFeeds).receiveResult(shadowOf(mFeeds).getNextStartedActivityForResult().intent, resultCode, result);
    }

    private static Intent googleAccount(String fields) throws Exception {
        // Builds the account through GoogleSignInAccount.zaa from a JSON object: the caller's
        // fields, an expiration one hour (3600 s) past now in seconds, and no granted scopes; it
        // is put under the googleSignInAccount extra.
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{" + fields + ",\"expirationTime\":"
                + (System.currentTimeMillis() / 1000 + 3600) + ",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}"));
    }

    private FragmentLogin fragment() {
        // FragmentLogin is the fragment held in the bottom_sheet container.
        return (FragmentLogin) mFeeds.getSupportFragmentManager().findFragmentById(R.id.bottom_sheet);
    }

    /** A new push token, delivered as the FCM SDK does: by starting the messaging service. */
    private static void newToken(String token) {
        // The service gets the NEW_TOKEN action with the token extra, is created, then started
        // with flags 0 and start id 1.
        Robolectric.buildService(RaplyMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token)).create().startCommand(0, 1);
    }

    /** The user the sign-up stored on the server, signed in by that service with that id. */
    private static JsonObject user(String email, String loginBy, String otherLoginId) throws IOException {
        // GET api/enjoyers/ with the e-mail; the first element of its result array is the user.
        JsonObject user = new JsonParser().parse(Backend.get(Backend.API + "api/enjoyers/" + email)).getAsJsonObject()
                .getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals(loginBy, user.get("loginBy").getAsString());
        assertEquals(otherLoginId, user.get("otherLoginId").getAsString());
        return user;
    }

    /** The push token the server holds for the user (the stand-in has no url to read tokens back). */
    @SuppressWarnings("unchecked")
    private static String fcmTokenOf(String userId) {
        // Backend.start() is called here for the server object.
        StandInServer server = Backend.start();
        List<JsonObject> records;
        // The list is copied while holding the server's monitor; the scan below runs on the copy
        // outside it.
        synchronized (server) {
            try {
                // mFcmTokens is private, so it is read reflectively.
                Field field = StandInServer.class.getDeclaredField("mFcmTokens");
                field.setAccessible(true);
                records = new ArrayList<>((List<JsonObject>) field.get(server));
            } catch (ReflectiveOperationException e) {
                // A missing or unreadable field becomes an IllegalStateException, failing the
                // test.
                throw new IllegalStateException(e);
            }
        }
        // Returns the token of the first record for that user id, or null if there is none, which
        // the logout test expects.
        for (JsonObject record : records)
            if (userId.equals(record.get("userId").getAsString()))
                return record.get("fcmToken").getAsString();
        return null;
    }
}
