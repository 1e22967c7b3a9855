/*
 * Checks base-library classes the app builds on, mostly through small subclasses declared here
 * that record what the base class hands them. Filtering, posted adapter changes, keyboard resizes
 * and image loads finish on the main looper, so the tests idle it directly or through
 * Backend.idleUntil before asserting. The image tests load urls the server has no file for, so
 * every load ends in its error image. Checks that depend on layout either measure and lay out
 * views by hand or attach them to a Robolectric activity.
 */
package sa.ch.raply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import sa.ch.raply.views.cam.Camera;
import sa.talrolor.base.component.KeyboardDetectorActivity;
import sa.talrolor.base.component.RecyclerFilterAdapter;
import sa.talrolor.base.html.UlTagHandler;
import sa.talrolor.base.picasso.ImageSharedInstance;
import sa.talrolor.base.picasso.PicassoRequestObj;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.TimeUtils;
import sa.talrolor.base.view.utils.EndlessRecyclerAdapter;
import sa.talrolor.base.view.utils.OnScrollChangedViewExists;

/**
 * Job 18: the base library parts the app builds on.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {

    @Before
    public void setUp() {
        // The image loads need the server up; after the first test in the JVM, start() returns the
        // running one and changes nothing.
        Backend.start();
    }

    /**
     * A bare holder around a TextView, enough for adapters whose rows are never inspected.
     */
    private static RecyclerView.ViewHolder holder() {
        return new RecyclerView.ViewHolder(new TextView(RuntimeEnvironment.getApplication())) {
        };
    }

    /** Beats by name, matched by the lower-cased query as the beat dialog would. */
    private static class BeatFilter extends RecyclerFilterAdapter<String, RecyclerView.ViewHolder> {
        /**
         * Last constraint getFilteredResults received; it stays null when the filter skips that
         * method.
         */
        String askedFor;
        /**
         * Last list handed to filterResult; null until the filter publishes.
         */
        List<String> published;

        BeatFilter(ArrayList<String> beats) {
            super(beats);
        }

        @Override
        protected List<String> getFilteredResults(String constraint) {
            // The constraint arrives already lower-cased (the test passes NIGHT and sees night),
            // so a lower-cased name is matched against it.
            askedFor = constraint;
            List<String> found = new ArrayList<>();
            for (String beat : originalList)
                if (beat.toLowerCase().contains(constraint))
                    found.add(beat);
            return found;
        }

        @Override
        public void filterResult(List<String> filteredList) {
            // Only records the list; getItemCount reads filteredList, which the base class updates
            // itself.
            published = filteredList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return holder();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return filteredList.size();
        }
    }

    @Test
    public void filteringNarrowsTheShownListAndABlankQueryRestoresIt() {
        ArrayList<String> beats = new ArrayList<>(Arrays.asList("Splash", "Trap Night", "Boom Bap", "Night Drive"));
        BeatFilter adapter = new BeatFilter(beats);

        // NIGHT keeps Trap Night and Night Drive, while Splash and Boom Bap fail the match; the
        // original four stay intact.
        adapter.getFilter().filter("NIGHT");
        // The Filter publishes its results through the main looper, hence the wait.
        assertTrue(Backend.idleUntil(() -> adapter.published != null, 5000));
        assertEquals("night", adapter.askedFor);
        assertEquals(Arrays.asList("Trap Night", "Night Drive"), adapter.published);
        assertEquals(2, adapter.getItemCount());
        assertEquals(4, adapter.getOriginalList().size());

        adapter.published = null;
        adapter.askedFor = null;
        // A blank query bypasses getFilteredResults (askedFor stays null) and publishes the full
        // original list.
        adapter.getFilter().filter("   ");
        assertTrue(Backend.idleUntil(() -> adapter.published != null, 5000));
        assertNull(adapter.askedFor);
        assertEquals(beats, adapter.published);

        adapter.getFilter().filter("bap");
        assertTrue(Backend.idleUntil(() -> adapter.getItemCount() == 1, 5000));
        // showAll sets filteredList back to the original without waiting on the looper.
        adapter.showAll();
        assertEquals(beats, adapter.filteredList);
    }

    private static class Feed extends EndlessRecyclerAdapter<List<String>> {
        /**
         * Positions passed to bindViewHolderBy, in order; the loader row never appears here.
         */
        final List<Integer> bound = new ArrayList<>();

        Feed(List<String> list) {
            super(list);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolderBy(ViewGroup parent, int viewType) {
            return holder();
        }

        @Override
        public void bindViewHolderBy(RecyclerView.ViewHolder holder, int position) {
            bound.add(position);
        }
    }

    private static void layout(RecyclerView list) {
        // Measures and lays out the list at 480 by 2000 pixels with no window attached, so holders
        // get created and can be found by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    @Test
    public void theLoaderRowIsOneNullEntryAtTheEndShownWithTheProgressLayout() {
        List<String> videos = new ArrayList<>(Arrays.asList("a", "b"));
        Feed adapter = new Feed(videos);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);

        // The loader insert is posted: right after this call the list still has two entries.
        adapter.setProgressMore(true);
        assertEquals(2, videos.size());
        shadowOf(Looper.getMainLooper()).idle();
        // A second show before idling still yields one null entry, not two.
        adapter.setProgressMore(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a", "b", null), videos);
        // Index 2 reports ITEM_LOADER, its holder is a ProgressViewHolder with a bar, and only
        // positions 0 and 1 reach bindViewHolderBy.
        assertEquals(EndlessRecyclerAdapter.ITEM_LOADER, adapter.getItemViewType(2));
        layout(list);
        RecyclerView.ViewHolder loader = list.findViewHolderForAdapterPosition(2);
        assertTrue(loader instanceof EndlessRecyclerAdapter.ProgressViewHolder);
        assertNotNull(((EndlessRecyclerAdapter.ProgressViewHolder) loader).pBar);
        assertEquals(Arrays.asList(0, 1), adapter.bound);

        // Hiding the loader needs no idle. The observer registered next sees just one change, an
        // insert of two rows at position 2, and the list reads a, b, c, d.
        adapter.setProgressMore(false);
        List<String> changes = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                changes.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                changes.add("changed " + start + "+" + count);
            }
        });
        adapter.addItemMore(Arrays.asList("c", "d"));
        assertEquals(Arrays.asList("a", "b", "c", "d"), videos);
        assertEquals(Collections.singletonList("inserted 2+2"), changes);
        layout(list);
        assertEquals(EndlessRecyclerAdapter.ITEM_ITEM, list.findViewHolderForAdapterPosition(3).getItemViewType());

        // shown twice, or shown and hidden, before the posted insert has run
        adapter.setProgressMore(true);
        adapter.setProgressMore(false);
        adapter.setProgressMore(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a", "b", "c", "d", null), videos);
        adapter.setProgressMore(false);
        adapter.setProgressMore(true);
        adapter.setProgressMore(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a", "b", "c", "d"), videos);
    }

    @Test
    public void timeFormatsAgoInUnitsAndDatesInTheAssumedUtcFormats() throws Exception {
        long now = System.currentTimeMillis();
        // Ages render as a count plus a unit letter: 30 seconds gives 30s, five minutes 5m, three
        // hours 3h, two days 2d.
        assertEquals("30s", TimeUtils.getTimeAgoByTimestamp(now - TimeUnit.SECONDS.toMillis(30)));
        assertEquals("5m", TimeUtils.getTimeAgoByTimestamp(now - TimeUnit.MINUTES.toMillis(5)));
        assertEquals("3h", TimeUtils.getTimeAgoByTimestamp(now - TimeUnit.HOURS.toMillis(3)));
        assertEquals("2d", TimeUtils.getTimeAgoByTimestamp(now - TimeUnit.DAYS.toMillis(2)));

        // dates read in each assumed UTC format
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // expected is 10:05 UTC shown in the JVM's default zone, so the check holds wherever it
        // runs; each listed input, in its own pattern, must reformat to it.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expected = local.format(utc.parse("2025-01-06 10:05"));
        for (String date : new String[]{"01/06/2025 10:05:00 AM", "1/06/2025 10:05:00 AM", "01/6/2025 10:05:00 AM",
                "06 Jan 2025 10:05:00 UTC", "Jan 06 2025 10:05AM", "2025-01-06T10:05:00.000"})
            assertEquals(date, expected, TimeUtils.reFormatDateString(date, "yyyy-MM-dd HH:mm"));
        // an ISO time in the hour after noon
        assertEquals(local.format(utc.parse("2025-01-06 12:05")), TimeUtils.reFormatDateString("2025-01-06T12:05:00.000", "yyyy-MM-dd HH:mm"));
        // not in any of them: handed back as it came
        assertEquals("yesterday", TimeUtils.reFormatDateString("yesterday", "yyyy-MM-dd HH:mm"));
        // getExpectedFormat finds no pattern for it (null), and getTimeAgoFromUtc then gives an
        // empty string.
        assertNull(TimeUtils.getExpectedFormat("yesterday"));
        assertEquals("", TimeUtils.getTimeAgoFromUtc("yesterday"));

        // what the app stamps on feedback and videos: now, in UTC
        String stamp = TimeUtils.getCurrentUtcDate();
        assertTrue(stamp, stamp.endsWith(" UTC"));
        // The stamp must parse with a day, month, 12-hour time and zone pattern in the default
        // locale, and lie within a minute of now.
        long stamped = new SimpleDateFormat("EEE, MMM d, yyyy hh:mm:ss a z", Locale.getDefault()).parse(stamp).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - stamped) < 60000);
    }

    @Test
    public void picassoLoadsShowTheGivenPlaceholderAndErrorImageOrTheClientDefaults() {
        ImageSharedInstance images = InjectUtils.getImageLoader();
        // check(placeholder, error, given...) covers four cases. With no ids, the client's grey is
        // used for both. Two ids are used in order. With only one id, grey stays as the error. A 0
        // placeholder falls back to grey while ic_close is still used for the error.
        int grey = R.color.grey_500;
        check(grey, grey);
        check(R.drawable.ic_logo, R.drawable.ic_close, R.drawable.ic_logo, R.drawable.ic_close);
        check(R.drawable.ic_logo, grey, R.drawable.ic_logo);
        check(grey, R.drawable.ic_close, 0, R.drawable.ic_close);

        // a colour placeholder stands in for the id one
        ColorDrawable red = new ColorDrawable(Color.RED);
        Failure failure = new Failure();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The ColorDrawable shows at once in place of the id placeholder, and after the failure
        // the error id ic_close replaces it.
        new PicassoRequestObj(images, failure, new int[]{R.drawable.ic_logo, R.drawable.ic_close}, red).load(missing(), view);
        assertSame(red, view.getDrawable());
        assertTrue(Backend.idleUntil(() -> failure.failed, 20000));
        assertEquals(R.drawable.ic_close, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static class Failure implements Callback {
        /**
         * Set by onError and polled in the idleUntil loop.
         */
        volatile boolean failed;

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
            failed = true;
        }
    }

    private static String missing() {
        // System.nanoTime makes each path unique, so no load can reuse an earlier result for the
        // same url.
        return Backend.API + "api/media/userContent/download/none" + System.nanoTime() + "_screenshot.jpg";
    }

    /** Loads a thumbnail the server does not have: the placeholder first, then the error image. */
    private static void check(int placeholder, int error, int... given) {
        Failure failure = new Failure();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The placeholder is set synchronously inside load, so it is checked before the failure
        // arrives.
        InjectUtils.getImageLoader().getRequestObj(failure, given).load(missing(), view);
        assertEquals(placeholder, resId(view.getDrawable()));
        assertTrue(Backend.idleUntil(() -> failure.failed, 20000));
        assertEquals(error, resId(view.getDrawable()));
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    public static class Keyboard extends KeyboardDetectorActivity {
        final List<String> seen = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A plain FrameLayout is enough; getRootId points at the content frame that holds it.
            setContentView(new FrameLayout(this));
            // Called twice; the test still expects each change reported once, so attaching again
            // must not add a second set of events.
            attachKeyboardListeners();
            attachKeyboardListeners();
        }

        @Override
        protected int getRootId() {
            return android.R.id.content;
        }

        @Override
        protected void onShowKeyboard(int height) {
            // Records the height it is given; the test expects the new display height here (full -
            // 300), not the size of the drop.
            seen.add("show " + height);
        }

        @Override
        protected void onHideKeyboard() {
            seen.add("hide");
        }

        @Override
        protected String getActivityName() {
            return "Keyboard";
        }

        @Override
        public void onClick(View v) {
        }
    }

    /** The window resized by the system as the keyboard comes and goes, and laid out again. */
    private static void resize(Keyboard activity, int height) {
        // Sets the display height, has the view root dispatch a resize, lays out the decor again
        // and runs the looper 100 ms so the layout listener fires.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        View decor = activity.getWindow().getDecorView();
        ((ShadowViewRootImpl) Shadow.extract(decor.getParent())).callDispatchResized();
        decor.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aDropOfTheVisibleHeightOfMoreThan150PxIsTheKeyboardShowing() {
        Keyboard activity = Robolectric.buildActivity(Keyboard.class).setup().get();
        int full = ShadowDisplay.getDefaultDisplay().getHeight();
        // Drops of 0 and 100 px stay under the 150 px threshold; only the 300 px drop records a
        // show, carrying full - 300.
        for (int height : new int[]{full, full, full - 100, full, full - 300})
            resize(activity, height);
        assertEquals(Collections.singletonList("show " + (full - 300)), activity.seen);
        // Returning to full height records hide.
        resize(activity, full);
        assertEquals(Arrays.asList("show " + (full - 300), "hide"), activity.seen);
    }

    @Test
    public void aViewScrolledPartlyOutOfSightReportsTheFractionHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NestedScrollView scroll = new NestedScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        View watched = new View(activity);
        // The watched view is 300 px tall at the top, with a 2000 px view below it so the column
        // can scroll.
        column.addView(watched, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        column.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        scroll.addView(column);
        activity.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();
        List<Float> hidden = new ArrayList<>();
        OnScrollChangedViewExists listener = new OnScrollChangedViewExists(scroll, watched) {
            @Override
            protected void onViewPositionChanged(View view, boolean isVisible, float percentageRemain) {
                hidden.add(percentageRemain);
            }
        };
        // Before scrolling none of it is hidden; after scrolling 100 px, 100 of its 300 px are out
        // of sight, so the reported value is 1/3.
        listener.onScrollChanged();
        scroll.scrollTo(0, 100);
        listener.onScrollChanged();
        assertEquals(0f, hidden.get(0), 0.001);
        assertEquals(1f / 3, hidden.get(1), 0.001);
    }

    @Test
    public void screensGiveTheBaseActivityTheirNames() {
        // Built with get() only, so no lifecycle runs; each name equals the activity's class name.
        assertEquals("ActivityAskPermissions", Robolectric.buildActivity(ActivityAskPermissions.class).get().getActivityName());
        assertEquals("ActivityPreview", Robolectric.buildActivity(ActivityPreview.class).get().getActivityName());
        assertEquals("ActivityProfile", Robolectric.buildActivity(ActivityProfile.class).get().getActivityName());
        assertEquals("ActivityComments", Robolectric.buildActivity(ActivityComments.class).get().getActivityName());
    }

    @Test
    public void theCameraViewHandsItsSurfaceToGpuImageFromCodeAndFromXml() {
        // The shadow ActivityManager reports this GL ES version before either Camera is built;
        // both constructors must leave the render mode at RENDERMODE_WHEN_DIRTY.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, new Camera(app).getRenderMode());
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY,
                new Camera(app, Robolectric.buildAttributeSet().build()).getRenderMode());
    }

    @Test
    public void listItemsRenderAsBulletedLines() {
        // The text before the list has no trailing newline; each item must land on its own line
        // after a tab and a bullet, and the result ends with a single newline.
        SpannableStringBuilder out = new SpannableStringBuilder("Beats:");
        UlTagHandler handler = new UlTagHandler();
        // the calls the Html parser makes for <ul><li>Trap</li><li>Boom</li></ul><p>
        handler.handleTag(true, "ul", out, null);
        handler.handleTag(true, "li", out, null);
        out.append("Trap");
        handler.handleTag(false, "li", out, null);
        handler.handleTag(true, "li", out, null);
        out.append("Boom");
        handler.handleTag(false, "li", out, null);
        handler.handleTag(false, "ul", out, null);
        handler.handleTag(true, "p", out, null);
        assertEquals("Beats:\n\t\u2022Trap\n\t\u2022Boom\n", out.toString());
    }
}
