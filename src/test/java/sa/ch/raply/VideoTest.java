/*
 * Drives the video screens against the test backend: each test signs users up and saves videos on
 * the server through the static helpers, opens ActivityMultiVideoDetails, ActivityFeedDetail or
 * ActivityComments under Robolectric, taps their views, then reads the server's video and
 * videoExtensions records to see what arrived. Checks wait with Backend.idleUntil until screen
 * text, or a private field read by reflection such as mExoPlayer or mVideoExtension, reaches the
 * expected value. Emails built from nanoTime keep tests apart on one shared server.
 * Backend.offline makes server calls fail inside a try-with-resources block, which is how the
 * failure cases are produced.
 */
package sa.ch.raply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.PrefsManager;
import sa.talrolor.base.utils.UserAuth;
import sa.ch.raply.adapter.AdapterMultiVideoDetails;
import sa.ch.raply.fragments.FragmentVideos;

/**
 * Jobs 5-8: the video pager (views, likes, comments, author), liking, commenting, the comments
 * screen and the video opened by link or by its extras.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() {
        // Runs before each test, since signUp, login and put post to the server without starting
        // it themselves.
        Backend.start();
    }

    @Test
    public void pagerPlaysTheVideoCountsAViewAndShowsLikesCommentsAndAuthor() throws Exception {
        // unique appends nanoTime and a fixed domain, so each run signs up a fresh author.
        String author = unique("ann");
        signUp(author, "Ann", "Author");
        VideoServerModel first = video(author, "First take", true);
        VideoServerModel second = video(author, "Second take", true);
        // another user liked and commented on the second video before
        String fan = unique("fan");
        // A direct PUT writes the second video's extension record, as if another user had liked it
        // before the viewer arrives.
        put("api/videoExtensions/like", "{\"videoId\":\"" + second.getId() + "\",\"likes\":[\"" + fan + "\"]}");
        put("api/videoExtensions/comment", "{\"videoId\":\"" + second.getId() + "\",\"comments\":[{\"userId\":\"" + fan
                + "\",\"userName\":\"Fan\",\"commentText\":\"Fire\",\"createdDate\":1}]}");
        // login signs a viewer up on the server and stores them in UserAuth and prefs, so the
        // page's view and later likes are sent as this user.
        String viewer = login("viewer");

        // Index 1 makes the second video the current page.
        ActivityMultiVideoDetails activity = openPager(1, first, second);
        View page = currentPage(activity).getView();
        // Waits until the author's full name from signup and both counts from the seeded record
        // are on the page.
        assertTrue(Backend.idleUntil(() -> text(page, R.id.user_name).equals("Ann Author")
                && text(page, R.id.like_count).equals("1") && text(page, R.id.comment_counttextview).equals("1"), 10000));
        assertEquals("Second take", text(page, R.id.post_name));
        // The comment count is also shown as a sentence, "1 comments".
        assertEquals("1 comments", text(page, R.id.feed_count));

        // field reads the page fragment's private player by reflection.
        SimpleExoPlayer player = field(currentPage(activity), "mExoPlayer");
        // The player streams the video's URL as an HLS source.
        assertEquals(Uri.parse(second.getVideoUrl()), ((HlsMediaSource) player.getMediaSource()).getUri());
        // playWhenReady is set, so the page starts playing without a tap.
        assertTrue(player.getPlayWhenReady());

        // Opening the page counted exactly one view on the video record.
        assertEquals(1, first("api/videos/" + second.getId()).get("viewedCount").getAsInt());
        // The viewer's email is listed among the video's viewers.
        assertTrue(ext(second.getId()).getAsJsonArray("viewedBy").toString().contains(viewer));
    }

    @Test
    public void likingTwiceReturnsToUnlikedAndGuestOrOwnerCannotLike() throws Exception {
        String author = unique("bob");
        signUp(author, "Bob", "Beat");
        VideoServerModel video = video(author, "Like me", true);
        String viewer = login("liker");
        ActivityMultiVideoDetails activity = openPager(0, video);
        View page = currentPage(activity).getView();
        View like = page.findViewById(R.id.likes_layout);
        // The like is tapped only after the page has its extension record; a later test shows taps
        // before that send nothing.
        assertTrue(Backend.idleUntil(() -> field(currentPage(activity), "mVideoExtension") != null, 10000));

        like.performClick();
        assertTrue(Backend.idleUntil(() -> text(page, R.id.like_count).equals("1"), 10000));
        // After one tap the server's likes hold exactly the viewer.
        assertEquals("[\"" + viewer + "\"]", ext(video.getId()).getAsJsonArray("likes").toString());
        like.performClick();
        // A second tap by the same user removes the like, both on screen and on the server.
        assertTrue(Backend.idleUntil(() -> text(page, R.id.like_count).equals("0"), 10000));
        assertEquals(0, ext(video.getId()).getAsJsonArray("likes").size());

        // a guest gets the login sheet and nothing is sent, for a like and for a comment
        UserAuth.logout();
        // After logout both the like and the preset reply are tapped as a guest.
        like.performClick();
        page.findViewById(R.id.respect).performClick();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet));
        // A guest's taps open the login sheet.
        assertTrue(Backend.idleUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED, 5000));
        // the owner may not like his own rap
        UserAuth.setUserId(author.toUpperCase());
        // The author's id is stored in upper case, and the test still expects the own-rap refusal.
        UserAuth.setIsUserLoggedIn(true);
        like.performClick();
        // A condition that is never true makes idleUntil just run the looper for 500 ms.
        Backend.idleUntil(() -> false, 500);
        assertEquals("You can not like your own rap!", ShadowToast.getTextOfLatestToast());
        // Neither the guest's taps nor the owner's reached the server.
        assertEquals(0, ext(video.getId()).getAsJsonArray("likes").size());
        assertEquals(0, ext(video.getId()).getAsJsonArray("comments").size());
    }

    @Test
    public void presetReplyAndFreeTextCommentReachTheServer() throws Exception {
        String author = unique("cat");
        signUp(author, "Cat", "Cypher");
        VideoServerModel video = video(author, "Comment me", true);
        String viewer = login("commenter");
        ActivityMultiVideoDetails activity = openPager(0, video);
        View page = currentPage(activity).getView();
        assertTrue(Backend.idleUntil(() -> field(currentPage(activity), "mVideoExtension") != null, 10000));

        // respect is a preset reply; the loop below checks that it sends "Respect".
        page.findViewById(R.id.respect).performClick();
        assertTrue(Backend.idleUntil(() -> text(page, R.id.comment_counttextview).equals("1"), 10000));
        // The page confirms a sent comment with "Sent!".
        assertEquals("Sent!", text(page, R.id.alert_view));

        page.findViewById(R.id.give_feedback_2).performClick();
        // The second feedback button opens a free-text box on the page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.feedback_textbox_layout).getVisibility());
        ((EditText) page.findViewById(R.id.feedback_edittext)).setText("Sick flow");
        page.findViewById(R.id.send_feedback).performClick();
        // The count rises to 2 once the typed comment is stored.
        assertTrue(Backend.idleUntil(() -> text(page, R.id.comment_counttextview).equals("2"), 10000));

        JsonArray comments = ext(video.getId()).getAsJsonArray("comments");
        assertEquals(2, comments.size());
        // The server keeps the preset reply first and the typed one second, both from the viewer.
        for (int i = 0; i < 2; i++) {
            JsonObject comment = comments.get(i).getAsJsonObject();
            assertEquals(new String[]{"Respect", "Sick flow"}[i], comment.get("commentText").getAsString());
            assertEquals(viewer, comment.get("userId").getAsString());
        }
    }

    @Test
    public void videoByLinkAndByExtrasWithLikeAndPresetComment() throws Exception {
        String author = unique("dee");
        signUp(author, "Dee", "Drop");
        VideoServerModel video = video(author, "Linked rap", true);
        String viewer = login("linker");

        // A view intent with the video id as a query parameter, as a shared link arrives.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("app://host.example/video/detail?videoId=" + video.getId()));
        ActivityFeedDetail byLink = Robolectric.buildActivity(ActivityFeedDetail.class, link).setup().get();
        // The decor view is the root that holds the detail screen's views.
        View page = byLink.getWindow().getDecorView();
        // Waits for the title and the extension record, both loaded from the server by id.
        assertTrue(Backend.idleUntil(() -> text(page, R.id.post_name).equals("Linked rap") && field(byLink, "mVideoExtension") != null, 10000));
        // Opened by link, the page shows the part of the author's email before the @, not the
        // signup name.
        assertEquals(author.split("@")[0], text(page, R.id.user_name));
        SimpleExoPlayer player = field(byLink, "mExoPlayer");
        assertEquals(Uri.parse(video.getVideoUrl()), ((HlsMediaSource) player.getMediaSource()).getUri());
        // Opening by link counted the viewer too.
        assertTrue(ext(video.getId()).getAsJsonArray("viewedBy").toString().contains(viewer));

        byLink.findViewById(R.id.likes_layout).performClick();
        assertTrue(Backend.idleUntil(() -> text(page, R.id.like_count).equals("1"), 10000));
        assertEquals("[\"" + viewer + "\"]", ext(video.getId()).getAsJsonArray("likes").toString());
        // dope is a preset reply that sends "Dope!".
        byLink.findViewById(R.id.dope).performClick();
        assertTrue(Backend.idleUntil(() -> text(page, R.id.comment_counttextview).equals("1"), 10000));
        assertEquals("Dope!", ext(video.getId()).getAsJsonArray("comments").get(0).getAsJsonObject().get("commentText").getAsString());
        // back from a link opens the feed
        byLink.onBackPressed();
        // A link has no screen behind it, so back starts the feed.
        assertEquals(ActivityFeeds.class.getName(), shadowOf(byLink).getNextStartedActivity().getComponent().getClassName());

        // by extras, as a notification or the feed opens it
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openActivity puts the id and the model in the intent the host starts.
        ActivityFeedDetail.openActivity(host, video.getId(), video);
        ActivityFeedDetail byExtras = Robolectric.buildActivity(ActivityFeedDetail.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View root = byExtras.getWindow().getDecorView();
        // The title is on screen straight after setup, with no wait.
        assertEquals("Linked rap", text(root, R.id.post_name));
        // The counts show the like and comment sent through the link.
        assertTrue(Backend.idleUntil(() -> text(root, R.id.like_count).equals("1") && text(root, R.id.comment_counttextview).equals("1"), 10000));
        // Two views now: one by link, one by extras.
        assertEquals(2, first("api/videos/" + video.getId()).get("viewedCount").getAsInt());
    }

    @Test
    public void commentsScreenForAResultAndAsADeepLink() throws Exception {
        String author = unique("eve");
        signUp(author, "Eve", "Echo");
        VideoServerModel video = video(author, "Talk about it", true);
        String viewer = login("talker");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFeedDetail.openActivity(host, video.getId(), video);
        ActivityFeedDetail detail = Robolectric.buildActivity(ActivityFeedDetail.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(Backend.idleUntil(() -> field(detail, "mVideoExtension") != null, 10000));

        // Opens the comments screen for a result, with request code 12 and the detail's loaded
        // extension record.
        ActivityComments.openActivity(detail, field(detail, "mVideoExtension"), 12);
        // The intent sent for the result is reused below to hand the result back.
        Intent forResult = shadowOf(detail).getNextStartedActivityForResult().intent;
        ActivityComments comments = Robolectric.buildActivity(ActivityComments.class, forResult).setup().get();
        View screen = comments.getWindow().getDecorView();
        ((EditText) comments.findViewById(R.id.chat_edit_text)).setText("Straight bars");
        comments.findViewById(R.id.send).performClick();
        assertTrue(Backend.idleUntil(() -> text(screen, R.id.comments_count).equals("1 comments"), 10000));
        // A sent comment clears the input box.
        assertEquals("", text(screen, R.id.chat_edit_text));
        JsonObject sent = ext(video.getId()).getAsJsonArray("comments").get(0).getAsJsonObject();
        // Text and user id are joined so one assertion checks both.
        assertEquals("Straight bars " + viewer, sent.get("commentText").getAsString() + " " + sent.get("userId").getAsString());

        comments.findViewById(R.id.close).performClick();
        // Close finishes the screen with RESULT_OK.
        assertTrue(comments.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
        // Delivers the comments screen's result intent back to the detail screen, whose count then
        // shows the new comment.
        shadowOf(detail).receiveResult(forResult, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
        assertEquals("1", text(detail.getWindow().getDecorView(), R.id.comment_counttextview));

        // A comments link carries only the video id, so the screen loads comments itself.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("raply://raply.example/video/comments?videoId=" + video.getId()));
        ActivityComments byLink = Robolectric.buildActivity(ActivityComments.class, link).setup().get();
        assertTrue(Backend.idleUntil(() -> text(byLink.getWindow().getDecorView(), R.id.comments_count).equals("1 comments"), 10000));
        byLink.onBackPressed();
        Intent next = shadowOf(byLink).getNextStartedActivity();
        assertEquals(ActivityFeedDetail.class.getName(), next.getComponent().getClassName());
        // Back from a comments link opens the video's detail by a link carrying the same videoId.
        assertEquals(video.getId(), next.getData().getQueryParameter("videoId"));
        assertTrue(byLink.isFinishing());
    }

    @Test
    public void commentsKeepTheServersOrderAndAFailedPostKeepsItsText() throws Exception {
        String author = unique("hal");
        signUp(author, "Hal", "Hook");
        VideoServerModel video = video(author, "In order", true);
        // Two comments seeded in order with createdDate 1 and 2.
        put("api/videoExtensions/comment", "{\"videoId\":\"" + video.getId() + "\",\"comments\":["
                + "{\"userId\":\"" + author + "\",\"commentText\":\"One\",\"createdDate\":1},"
                + "{\"userId\":\"" + author + "\",\"commentText\":\"Two\",\"createdDate\":2}]}");
        // The return value is unused here; only the stored login matters.
        login("orderly");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFeedDetail.openActivity(host, video.getId(), video);
        ActivityFeedDetail detail = Robolectric.buildActivity(ActivityFeedDetail.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(Backend.idleUntil(() -> field(detail, "mVideoExtension") != null, 10000));
        ActivityComments.openActivity(detail, field(detail, "mVideoExtension"), 12);
        ActivityComments comments = Robolectric.buildActivity(ActivityComments.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        View screen = comments.getWindow().getDecorView();
        EditText box = comments.findViewById(R.id.chat_edit_text);
        box.setText("Three");
        comments.findViewById(R.id.send).performClick();
        assertTrue(Backend.idleUntil(() -> text(screen, R.id.comments_count).equals("3 comments"), 10000));
        // A new comment is appended after the server's own, not sorted before them.
        assertEquals("[One, Two, Three]", commentTexts(ext(video.getId()).getAsJsonArray("comments")));

        try (AutoCloseable offline = Backend.offline()) {
            // The toast count before the send; a new toast is the sign the offline post failed.
            int toasts = ShadowToast.shownToastCount();
            box.setText("Lost");
            comments.findViewById(R.id.send).performClick();
            assertTrue(Backend.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
        }
        // A failed post leaves its text in the box so it can be sent again.
        assertEquals("Lost", text(screen, R.id.chat_edit_text));
        comments.onBackPressed();
        // Back returns the extension record as JSON under FEED_EXT_IK, still without the failed
        // comment.
        JsonObject back = new JsonParser().parse(shadowOf(comments).getResultIntent().getStringExtra(ActivityComments.FEED_EXT_IK)).getAsJsonObject();
        assertEquals("[One, Two, Three]", commentTexts(back.getAsJsonArray("comments")));
    }

    /**
     * Collects each comment's text in array order and returns the list's toString, such as "[One,
     * Two]".
     */
    private static String commentTexts(JsonArray comments) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++)
            texts.add(comments.get(i).getAsJsonObject().get("commentText").getAsString());
        return texts.toString();
    }

    @Test
    public void beforeTheVideosLikesAndCommentsLoadTapsOnLikeAndRepliesSendNothing() throws Exception {
        String author = unique("fay");
        signUp(author, "Fay", "Flow");
        VideoServerModel video = video(author, "Not yet", true);
        login("early");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFeedDetail.openActivity(host, video.getId(), video);
        // The extras intent is built while the backend is still online.
        Intent byExtras = shadowOf(host).getNextStartedActivity();
        Intent commentsLink = new Intent(Intent.ACTION_VIEW, Uri.parse("raply://raply.example/video/comments?videoId=" + video.getId()));
        // All three screens open inside the offline block, so every load of likes and comments
        // fails.
        try (AutoCloseable offline = Backend.offline()) {
            ActivityMultiVideoDetails pager = openPager(0, video);
            View page = currentPage(pager).getView();
            ActivityFeedDetail detail = Robolectric.buildActivity(ActivityFeedDetail.class, byExtras).setup().get();
            ActivityComments comments = Robolectric.buildActivity(ActivityComments.class, commentsLink).setup().get();
            // Two seconds of idling give every load time to fail.
            Backend.idleUntil(() -> false, 2000); // every load has failed
            // Taps like and the dope reply on both the pager page and the detail screen.
            for (View screen : new View[]{page, detail.getWindow().getDecorView()}) {
                screen.findViewById(R.id.likes_layout).performClick();
                screen.findViewById(R.id.dope).performClick();
            }
            ((EditText) comments.findViewById(R.id.chat_edit_text)).setText("Too soon");
            comments.findViewById(R.id.send).performClick();
            // The comment text stays in the box, so nothing counted as sent.
            assertEquals("Too soon", text(comments.getWindow().getDecorView(), R.id.chat_edit_text));
            // back from the comments link still opens that video
            comments.onBackPressed();
            // Even without its data loaded, back from the comments link still opens that video by
            // id.
            assertEquals(video.getId(), shadowOf(comments).getNextStartedActivity().getData().getQueryParameter("videoId"));
        }
        // no like and no comment ever reached the server
        assertEquals(0, new JsonParser().parse(Backend.get(Backend.API + "api/videoExtensions/" + video.getId()))
                .getAsJsonObject().getAsJsonArray("result").size());
    }

    @Test
    public void aPageBuildsItsPlayerAgainAfterStopAndKeepsItsVideoWhenRecreated() throws Exception {
        // The author is never signed up or logged in; saveVideo alone makes the video.
        VideoServerModel video = video(unique("gus"), "Come back", true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityMultiVideoDetails.openActivity(host, 0, new ArrayList<>(Arrays.asList(video)));
        ActivityController<ActivityMultiVideoDetails> pager = Robolectric.buildActivity(ActivityMultiVideoDetails.class,
                shadowOf(host).getNextStartedActivity()).setup();
        FragmentVideos page = currentPage(pager.get());
        // Stopping the pager releases the page's player and clears the field.
        pager.pause().stop();
        assertEquals(null, field(page, "mExoPlayer"));
        // Starting again builds a new player for the same video URL.
        pager.start().resume();
        SimpleExoPlayer player = field(page, "mExoPlayer");
        assertEquals(Uri.parse(video.getVideoUrl()), ((HlsMediaSource) player.getMediaSource()).getUri());

        // a rotation rebuilds the page from its saved state
        pager.recreate();
        // After recreate, each restored page is read from the fragment manager rather than the
        // adapter.
        List<String> titles = new ArrayList<>();
        for (Object restored : pager.get().getSupportFragmentManager().getFragments())
            if (restored instanceof FragmentVideos)
                titles.add(text(((FragmentVideos) restored).getView(), R.id.post_name));
        // Exactly one page, still showing this video's title.
        assertEquals(Arrays.asList("Come back"), titles);
    }

    // ------------------------------------------------------------------ helpers

    static String unique(String name) {
        // nanoTime makes the address distinct on each call within one run.
        return name + System.nanoTime() + "@raply.example";
    }

    static void signUp(String email, String first, String last) throws IOException {
        // The signup body sets email, first and last name; no password is sent.
        Backend.post(Backend.API + "api/enjoyers/signup", "{\"enjoyer\":{\"emailAddress\":\"" + email
                + "\",\"firstName\":\"" + first + "\",\"lastName\":\"" + last + "\"}}");
    }

    /** Signs the user up and stores what FragmentLogin stores after ApiCall.login. */
    static String login(String name) throws IOException {
        String email = unique(name);
        signUp(email, name, "Tester");
        // The user id is stored in prefs under USER_ID_PREF_KEY as well as in UserAuth.
        PrefsManager.putString("USER_ID_PREF_KEY", email);
        UserAuth.setUserId(email);
        UserAuth.setEmail(email);
        // The email doubles as the auth token, as in UploadTest's logIn.
        UserAuth.setAuthToken(email);
        UserAuth.setName(name + " Tester");
        UserAuth.setIsUserLoggedIn(true);
        return email;
    }

    static VideoServerModel video(String email, String title, boolean isPublic) throws IOException {
        // saveVideo returns the server's JSON reply; the model is read from its Result field.
        String saved = Backend.saveVideo(email, title, isPublic);
        return new Gson().fromJson(new JsonParser().parse(saved).getAsJsonObject().get("Result"), VideoServerModel.class);
    }

    /** The server's likes, comments and viewers of the video (a view has made them already). */
    private static JsonObject ext(String videoId) throws IOException {
        // Only the first record in the result array is read.
        return first("api/videoExtensions/" + videoId);
    }

    private static JsonObject first(String path) throws IOException {
        // An empty result array makes get(0) throw, so the record must exist before this is
        // called.
        return new JsonParser().parse(Backend.get(Backend.API + path)).getAsJsonObject()
                .getAsJsonArray("result").get(0).getAsJsonObject();
    }

    static void put(String path, String json) throws IOException {
        // A JSON PUT to the given API path, used to seed likes and comments.
        Request request = new Request.Builder().url(Backend.API + path)
                .put(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Any non-2xx status fails the test.
            assertTrue(response.isSuccessful());
        }
    }

    static ActivityMultiVideoDetails openPager(int index, VideoServerModel... videos) {
        // A plain activity only serves to capture the intent openActivity starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityMultiVideoDetails.openActivity(host, index, new ArrayList<>(Arrays.asList(videos)));
        ActivityMultiVideoDetails activity = Robolectric.buildActivity(ActivityMultiVideoDetails.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Waits up to 5000 ms until the current page has its view.
        assertTrue(Backend.idleUntil(() -> currentPage(activity).getView() != null, 5000));
        return activity;
    }

    /** The pager on one video, once its page has loaded the likes and comments. */
    static ActivityMultiVideoDetails openLoaded(VideoServerModel video) {
        ActivityMultiVideoDetails pager = openPager(0, video);
        // feeds_recycler_view is the page's comments list.
        RecyclerView comments = currentPage(pager).getView().findViewById(R.id.feeds_recycler_view);
        // The list gets its adapter once the likes and comments have loaded.
        assertTrue(Backend.idleUntil(() -> comments.getAdapter() != null, 20000));
        return pager;
    }

    static FragmentVideos currentPage(ActivityMultiVideoDetails activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Takes the adapter's item at the pager's current index; the casts fail unless the adapter
        // is AdapterMultiVideoDetails and the item a FragmentVideos.
        return (FragmentVideos) ((AdapterMultiVideoDetails) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    static String text(View root, int id) {
        // The cast throws if the view under that id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            // The cast is unchecked, so a wrong type shows up as a ClassCastException where the
            // caller uses the value.
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field turns into an unchecked exception, so the helper can
            // be used inside lambdas.
            throw new IllegalStateException(e);
        }
    }
}
