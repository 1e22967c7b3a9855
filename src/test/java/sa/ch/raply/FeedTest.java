/*
 * Exercises the app's launch, feed screen, upload placeholder and feed adapter under Robolectric,
 * against the Backend server. Screens are built with Robolectric, the server is reached over HTTP,
 * and waits go through Backend.idleUntil. The rows helper renders each adapter position through
 * the adapter's own create and bind calls into a string such as "title | 1 views". Tests compare
 * these strings with expectedRows, which is built from the server's own feed JSON. Across tests
 * they share the http.proxyPort system property, which setUp saves and tearDown restores, the
 * static first-launch flag, and the network client's connection pool, which tearDown empties.
 */
package sa.ch.raply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import sa.ch.raply.adapter.AdapterFeeds;
import sa.ch.raply.model.BeatsObject;
import sa.ch.raply.model.FeedsResponse;
import sa.ch.raply.model.VideoConversionModel;
import sa.ch.raply.utils.RaplyUtils;
import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.PrefsManager;
import sa.talrolor.base.utils.UserAuth;
import standin.StandInServer;

/** Jobs 1 and 2: the launch, the feed (grid, refresh, tip, rank badge, upload placeholder), AdapterFeeds' rows. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * The proxy port before the test; two tests point the property elsewhere, and tearDown puts
     * this value back.
     */
    private String mProxyPort;

    @Before
    public void setUp() {
        Backend.start();
        mProxyPort = System.getProperty("http.proxyPort");
        RaplyUtils.isFirstLaunch = false; // a static: it outlives the previous test
    }

    @After
    public void tearDown() {
        // Restores the port, then evicts pooled connections so the next test opens fresh
        // connections instead of reusing any opened during this one.
        System.setProperty("http.proxyPort", mProxyPort);
        ((OkHttpClient) InjectUtils.getNetworkObj().callFactory()).connectionPool().evictAll();
    }

    @Test
    public void launchSyncsBeatsMarksFirstLaunchAndOpensFeedWithRecordTip() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityFeeds.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(UserAuth.isFirstLaunch());
        // The beats are stored asynchronously, so this waits up to 15 s for the key to appear in
        // preferences.
        assertTrue(Backend.idleUntil(() -> PrefsManager.getString("BEATS_LIST_KEY", null) != null, 15000));
        // Both sides are parsed, so the stored beats only have to equal the server's list as JSON,
        // not as identical text.
        assertEquals(new JsonParser().parse(Backend.get(Backend.API + "api/beats")),
                new JsonParser().parse(PrefsManager.getString("BEATS_LIST_KEY", null)));

        ActivityFeeds feeds = Robolectric.buildActivity(ActivityFeeds.class, next).setup().get();
        View tip = feeds.findViewById(R.id.tip_record);
        assertEquals(View.VISIBLE, tip.getVisibility());
        feeds.findViewById(R.id.raply_logo).performClick();
        assertEquals(View.GONE, tip.getVisibility());

        // a later launch: the stored flag is cleared, so the tip does not come back
        next = shadowOf(Robolectric.buildActivity(ActivitySplash.class).setup().get()).getNextStartedActivity();
        feeds = Robolectric.buildActivity(ActivityFeeds.class, next).setup().get();
        assertEquals(View.GONE, feeds.findViewById(R.id.tip_record).getVisibility());
    }

    @Test
    public void feedShowsFeaturedAndLatestPublicVideosAndRankAndRefreshes() throws Exception {
        // The nanoTime tag keeps these titles unique on a server that keeps videos from earlier
        // runs.
        String tag = " " + System.nanoTime();
        String owner = "feed" + System.nanoTime() + "@raply.example";
        Backend.saveVideo(owner, "Public A" + tag, true);
        String viewed = json(Backend.saveVideo(owner, "Public B" + tag, true)).getAsJsonObject("Result").get("_id").getAsString();
        Backend.saveVideo(owner, "Private C" + tag, false);
        // Records one view on B with an empty userId, so B shows 1 view and A shows 0.
        put(Backend.API + "api/videos/views", "{\"userId\":\"\",\"videoId\":\"" + viewed + "\"}");
        UserAuth.setUserId(owner); // logged in as FragmentLogin stores him: his private video stays out too
        UserAuth.setEmail(owner);
        UserAuth.setAuthToken(owner);
        UserAuth.setIsUserLoggedIn(true);

        ActivityFeeds feeds = Robolectric.buildActivity(ActivityFeeds.class).setup().get();
        RecyclerView list = feeds.findViewById(R.id.feed_rv);
        // The adapter is only set once the feed's answer arrives, so its presence marks the load
        // as done.
        assertTrue(Backend.idleUntil(() -> list.getAdapter() != null, 15000));
        List<String> rows = rows(list);
        // The rows must match the server's feed exactly, in order, including section titles and
        // view counts.
        assertEquals(expectedRows(), rows);
        assertTrue(rows.contains("Public A" + tag + " | 0 views"));
        assertTrue(rows.contains("Public B" + tag + " | 1 views"));
        assertEquals("Videos of the week", rows.get(0)); // B has a view, so featured is not empty
        assertFalse(rows.toString().contains("Private C"));
        // logged in: the rank badge shows his rank on the server
        assertEquals(View.VISIBLE, feeds.findViewById(R.id.leaderboard).getVisibility());
        TextView rank = feeds.findViewById(R.id.rank_value_view);
        assertTrue(Backend.idleUntil(() -> !"-".contentEquals(rank.getText()), 15000));
        // Reads the owner's rank straight from the server and formats it as the app does, so the
        // badge must show that same value.
        int serverRank = json(Backend.get(Backend.API + "api/enjoyers/" + owner + "/details")).getAsJsonObject("result").get("rank").getAsInt();
        assertEquals(RaplyUtils.getFormatedRank(serverRank), rank.getText().toString());

        // pull to refresh: a video saved meanwhile by another phone comes first among the new ones
        Backend.saveVideo(owner, "Public D" + tag, true);
        SwipeRefreshLayout swipe = feeds.findViewById(R.id.swiperefresh);
        // Calls the refresh listener directly, which is what a completed pull would do.
        refreshListener(swipe).onRefresh();
        assertTrue(Backend.idleUntil(() -> rows(list).contains("Public D" + tag + " | 0 views"), 15000));
        // The row just after the New videos title is the first of that section, which must be D.
        assertEquals("Public D" + tag + " | 0 views", rows(list).get(rows(list).indexOf("New videos") + 1));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void serverUnreachableKeepsCachedBeatsAndLeavesTheFeedEmptyUntilRefresh() throws Exception {
        PrefsManager.putString("BEATS_LIST_KEY", "[]");
        Backend.saveVideo("offline" + System.nanoTime() + "@raply.example", "Offline rap", true);
        // Opens a socket on any free port and closes it at once, so the port is known but nothing
        // listens there; pointing the proxy at it makes every call fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Intent next = shadowOf(Robolectric.buildActivity(ActivitySplash.class).setup().get()).getNextStartedActivity();
        ActivityFeeds feeds = Robolectric.buildActivity(ActivityFeeds.class, next).setup().get();
        SwipeRefreshLayout swipe = feeds.findViewById(R.id.swiperefresh);
        RecyclerView list = feeds.findViewById(R.id.feed_rv);
        // The failed calls end in a toast; the wait is up to 15 s.
        assertTrue(Backend.idleUntil(() -> ShadowToast.getLatestToast() != null, 15000));
        assertFalse(swipe.isRefreshing());
        // With no feed answer, no adapter is ever set.
        assertNull(list.getAdapter());
        // The cached "[]" survives the failed sync instead of being cleared.
        assertEquals("[]", PrefsManager.getString("BEATS_LIST_KEY", null));

        // Restores the working port, so the refresh that follows reaches the server and fills the
        // feed.
        System.setProperty("http.proxyPort", mProxyPort);
        refreshListener(swipe).onRefresh();
        assertTrue(Backend.idleUntil(() -> list.getAdapter() != null, 15000));
        assertTrue(rows(list).contains("Offline rap | 0 views"));
    }

    @Test
    public void runningPublicUploadShowsPlaceholderWithProgressThenTheSavedVideo() throws Exception {
        String me = "up" + System.nanoTime() + "@raply.example";
        String title = "Uploading " + System.nanoTime();
        Backend.saveVideo(me, "Before " + title, true); // signs him up; and the feed is not empty
        UserAuth.setUserId(me);
        // 15 MiB plus 10 bytes is 15,728,650 bytes, a size meant to need many rounds of
        // upload-part.
        Intent start = publicUpload(title, 15 * 1024 * 1024 + 10); // 16 parts: many rounds of upload-part
        ServiceUploadContentV1 service = Robolectric.buildService(ServiceUploadContentV1.class, start).create().get();
        ActivityFeeds feeds;
        // the feed binds to the service 500 ms after onCreate; the server's answers wait (it serves
        // under its own lock) until then, so the bind comes before the feed's answer
        synchronized (Backend.start()) {
            feeds = Robolectric.buildActivity(ActivityFeeds.class).setup().get();
            service.onStartCommand(start, 0, 1);
            // Advances the main clock 500 ms while the server is still held, so the delayed bind
            // runs before the feed's answer can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        RecyclerView list = feeds.findViewById(R.id.feed_rv);

        // the feed answers while the parts are still going: "-2" heads the new videos
        assertTrue(Backend.idleUntil(() -> list.getAdapter() != null, 15000));
        List<String> rows = rows(list);
        // The first row under New videos must be the placeholder, shown as "title | uploading @N".
        String placeholder = rows.get(rows.indexOf("New videos") + 1);
        assertTrue(placeholder, placeholder.startsWith(title + " | uploading "));
        // the progress the service reports next reaches the row
        int first = uploadProgress(list);
        // Waits for the progress to rise or for the service to stop. The assert after it then
        // requires a real rise, not an early end, and the service-stop condition stops the wait
        // from always taking the full 15 s.
        assertTrue(Backend.idleUntil(() -> uploadProgress(list) > first || !service.isStarted(), 15000));
        assertTrue(service.isStarted());
        // done: the saved video takes the placeholder's place
        assertTrue(Backend.idleUntil(() -> rows(list).contains(title + " | 0 views"), 30000));
        assertEquals(title + " | 0 views", rows(list).get(rows(list).indexOf("New videos") + 1));
    }

    @Test
    public void anEmptyFeedOpensComesBackAndItsRecordButtonOpensTheRecorder() throws Exception {
        // a new backend: no public video yet
        System.setProperty("http.proxyPort", String.valueOf(new StandInServer(0).start().port()));
        ((OkHttpClient) InjectUtils.getNetworkObj().callFactory()).connectionPool().evictAll();
        ActivityController<ActivityFeeds> controller = Robolectric.buildActivity(ActivityFeeds.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.feed_rv);
        assertTrue(Backend.idleUntil(() -> list.getAdapter() != null, 15000));
        assertEquals(0, list.getAdapter().getItemCount());
        // An empty feed is not an error, so no toast appears.
        assertNull(ShadowToast.getLatestToast());
        // Pausing and resuming simulates a return from another screen; the record button must
        // still work afterwards.
        controller.pause().resume(); // back from another screen
        controller.get().findViewById(R.id.btn_feed).performClick();
        assertEquals(ActivityAskPermissions.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUploadFinishingWithoutAPlaceholderKeepsTheFeedAndOpensTheShareScreen() throws Exception {
        String me = "late" + System.nanoTime() + "@raply.example";
        Backend.saveVideo(me, "Newest " + System.nanoTime(), true);
        UserAuth.setUserId(me);
        Intent start = publicUpload("Late " + System.nanoTime(), 3000);
        ServiceUploadContentV1 service = Robolectric.buildService(ServiceUploadContentV1.class, start).create().get();
        // the feed's answer comes before its bind to the service (500 ms): no placeholder
        ActivityFeeds feeds = Robolectric.buildActivity(ActivityFeeds.class).setup().get();
        RecyclerView list = feeds.findViewById(R.id.feed_rv);
        // idle() runs only tasks already due without moving the clock, so the bind scheduled 500
        // ms after onCreate stays pending while the feed's answer is awaited.
        for (long end = System.currentTimeMillis() + 15000; list.getAdapter() == null && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        // Rows before the upload starts; the finished upload must leave them unchanged.
        List<String> before = rows(list);
        service.onStartCommand(start, 0, 1);
        // Moving the clock 500 ms lets the bind run, after the feed was already shown without a
        // placeholder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(Backend.idleUntil(() -> shadowOf(service).isStoppedBySelf(), 30000));
        assertEquals(before, rows(list));
        assertEquals(ActivityUploadShare.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        NotificationManager manager = (NotificationManager) feeds.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished upload leaves notification 1212, whose text is the uploaded_rap string.
        assertEquals(feeds.getString(R.string.uploaded_rap),
                shadowOf(manager).getNotification(1212).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void adapterSectionsAndAtMostOneHeader() {
        // Row types as the asserts show them: 0 header, 1 video, 2 section title.
        AdapterFeeds adapter = adapter(video("Featured"), video("Latest"));
        // title row, featured, title row, latest
        assertEquals(Arrays.asList(2, 1, 2, 1), types(adapter));
        adapter.addHeader();
        // The second add has no effect, so at most one header is ever present.
        adapter.addHeader();
        assertEquals(Arrays.asList(0, 2, 1, 2, 1), types(adapter));
        adapter.removeHeader();
        // With the header gone, the second remove leaves the title row at position 0 in place.
        adapter.removeHeader(); // removes only a header
        assertEquals(Arrays.asList(2, 1, 2, 1), types(adapter));
        // an empty section gets no title row
        assertEquals(Arrays.asList(2, 1), types(adapter(null, video("Latest"))));
        // Latest is passed as null here, while a null featured list becomes an empty list in the
        // helper; both give a single section.
        assertEquals(Arrays.asList(2, 1), types(adapter(video("Featured"), null)));
        // an empty feed: nothing to remove, the header alone to add
        AdapterFeeds empty = adapter(null, null);
        empty.removeHeader();
        empty.addHeader();
        assertEquals(Collections.singletonList(0), types(empty));
    }

    // ------------------------------------------------------------------ helpers

    /** What each row shows, bound through the adapter as the grid binds it. */
    static List<String> rows(RecyclerView list) {
        // Builds and binds a holder for every position, the same way the grid would, so the text
        // comes from the adapter's real bind code.
        AdapterFeeds adapter = (AdapterFeeds) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, type);
            adapter.onBindViewHolder(holder, i);
            View v = holder.itemView;
            // Headers become "header", title rows their text, an uploading video "title |
            // uploading @progress", and any other video "title | views text".
            if (type == AdapterFeeds.ITEM_VIEW_TYPE_HEADER) {
                rows.add("header");
            } else if (type == AdapterFeeds.ITEM_VIEW_TYPE_TITLE) {
                rows.add(text(v, R.id.titleView));
            } else if (v.findViewById(R.id.uploading_view).getVisibility() == View.VISIBLE) {
                rows.add(text(v, R.id.adapter_feed_title) + " | uploading @" + ((ProgressBar) v.findViewById(R.id.progress_bar)).getProgress());
            } else {
                rows.add(text(v, R.id.adapter_feed_title) + " | " + text(v, R.id.adapter_feed_views));
            }
        }
        return rows;
    }

    /** The intent that starts the upload service on a public take of that many bytes. */
    private static Intent publicUpload(String title, int size) throws IOException {
        // A zero-filled file of the given size in the app's files dir, which the model points to
        // as the merged video.
        File take = new File(InjectUtils.getAppContext().getFilesDir(), "take.mp4");
        Files.write(take.toPath(), new byte[size]);
        VideoConversionModel model = new VideoConversionModel();
        model.setMergedRapWithOriginalVoiceVideoPath(take.getAbsolutePath());
        model.setTitle(title);
        model.setIsPublic(true);
        // A nanoTime prefix keeps each upload distinct.
        model.setPrefix("prefix" + System.nanoTime());
        model.setBeatObject(new BeatsObject());
        // The model travels as Gson JSON in the VIDEO_MODEL extra.
        return new Intent().putExtra("VIDEO_MODEL", InjectUtils.getGsonObj().toJson(model));
    }

    private static int uploadProgress(RecyclerView list) {
        for (String row : rows(list))
            if (row.contains(" | uploading "))
                return Integer.parseInt(row.substring(row.lastIndexOf('@') + 1));
        return -1;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rows the server's feed calls for: each non-empty section under its title. */
    private static List<String> expectedRows() throws IOException {
        // Reads the server's feed, featured section first, then Videos, the same order the adapter
        // shows.
        JsonObject result = json(Backend.get(Backend.API + "api/videos/feeds")).getAsJsonObject("result");
        List<String> rows = new ArrayList<>();
        for (String section : new String[]{"FeaturedVideos", "Videos"}) {
            JsonArray videos = result.getAsJsonArray(section);
            // A title row is added only for a section with videos, matching the adapter's rule
            // that an empty section gets none.
            if (videos.size() > 0)
                rows.add(section.equals("Videos") ? "New videos" : "Videos of the week");
            for (JsonElement v : videos)
                rows.add(v.getAsJsonObject().get("videoTitle").getAsString() + " | " + v.getAsJsonObject().get("viewedCount") + " views");
        }
        return rows;
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static void put(String url, String json) throws IOException {
        new OkHttpClient().newCall(new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close();
    }

    /** The listener a pull gesture ends in (SwipeRefreshLayout calls it when the spinner is let go). */
    static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout swipe) throws Exception {
        // Reads the private mListener field by reflection to reach the listener set by the screen.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(swipe);
    }

    private static ArrayList<VideoServerModel> video(String title) {
        VideoServerModel video = new VideoServerModel();
        // Id and title are both set to the given text; the list is mutable.
        video.setId(title);
        video.setVideoTitle(title);
        return new ArrayList<>(Collections.singletonList(video));
    }

    private static AdapterFeeds adapter(ArrayList<VideoServerModel> featured, ArrayList<VideoServerModel> latest) {
        FeedsResponse feed = new FeedsResponse();
        // A null featured list becomes an empty one, while latest is passed through as given, even
        // when null.
        feed.setFeaturedVideos(featured == null ? new ArrayList<>() : featured);
        feed.setVideos(latest);
        AdapterFeeds adapter = new AdapterFeeds(feed, null);
        // Both lists must be built before the adapter reports its rows; types() reads them right
        // after.
        adapter.createFeatureList();
        adapter.createVideoList();
        return adapter;
    }

    private static List<Integer> types(AdapterFeeds adapter) {
        List<Integer> types = new ArrayList<>();
        // Collects the view type of each position in order, the form the adapter test compares.
        for (int i = 0; i < adapter.getItemCount(); i++)
            types.add(adapter.getItemViewType(i));
        return types;
    }
}
