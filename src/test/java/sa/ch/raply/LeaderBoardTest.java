/*
 * Checks the leaderboard screen against a Backend server under Robolectric. The first test signs
 * up two users, records three views for one user's video and one for the other's, then opens
 * ActivityLeaderBoard from the intent that openActivity starts. It checks the three tabs, each
 * tab's TIME_KEY start time, the ranked and bound rows of the weekly and all-time tabs, and that
 * tapping a row opens that user's profile. The second test runs a refresh while offline and
 * expects the spinner to stop, a toast, and the old adapter kept. The third binds an adapter alone
 * to check the look of the top three rows against the fourth.
 */
package sa.ch.raply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sa.ch.raply.VideoTest.field;
import static sa.ch.raply.VideoTest.put;
import static sa.ch.raply.VideoTest.signUp;
import static sa.ch.raply.VideoTest.text;
import static sa.ch.raply.VideoTest.unique;
import static sa.ch.raply.VideoTest.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import sa.talrolor.base.retrofit.LoginModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.ch.raply.adapter.AdapterLeaderBoard;
import sa.ch.raply.fragments.FragmentLeaderboard;
import sa.ch.raply.model.UserDetailInfo;
import sa.ch.raply.utils.RaplyUtils;

/**
 * Job 11: the leaderboard tabs, their time windows, the ranked rows and the top-three styling.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderBoardTest {

    @Before
    public void setUp() {
        // Runs before each test; accounts are created under names from unique, and rows are later
        // found by those e-mails, not by position.
        Backend.start();
    }

    @Test
    public void tabsRankUsersByViewsInTheirTimeWindows() throws Exception {
        // The value from unique is used as the account's e-mail, which row matches against
        // getEmailAddress.
        String lead = unique("lee");
        signUp(lead, "Lee", "Lead");
        String mid = unique("mo");
        signUp(mid, "Mo", "Mid");
        String leadVideo = video(lead, "Top rap", true).getId();
        String midVideo = video(mid, "Mid rap", true).getId();
        // Three view records for the lead's video and one for the other's, so the lead must sort
        // above and show 3 views while the other shows 1.
        for (int i = 0; i < 3; i++)
            put("api/videos/views", "{\"userId\":\"\",\"videoId\":\"" + leadVideo + "\"}");
        put("api/videos/views", "{\"userId\":\"\",\"videoId\":\"" + midVideo + "\"}");

        // A plain host activity calls openActivity, and its started intent builds the real screen,
        // so the intent that openActivity makes is what gets tested.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLeaderBoard.openActivity(host);
        // The clock is read before and after setup because the tabs take their start times during
        // it; with a window w, a tab passes if its time lies in [before - w, after - w]. For
        // example, before = 1000000000000 and after 40 ms later put the first tab's bound at
        // 999478000000 to 999478000040.
        long before = System.currentTimeMillis();
        ActivityLeaderBoard activity = Robolectric.buildActivity(ActivityLeaderBoard.class, shadowOf(host).getNextStartedActivity()).setup().get();
        long after = System.currentTimeMillis();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"WEEKLY", "MONTHLY", "ALL TIME"};
        // Windows exist only for the first two tabs; the third tab must carry 0.
        long[] windows = {522000000L, 2088000000L};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
            long since = tab(pager, i).getArguments().getLong("TIME_KEY");
            if (i < 2)
                assertTrue(titles[i] + " since " + since, since >= before - windows[i] && since <= after - windows[i]);
            else
                assertEquals(0L, since);
        }

        // Only the first and third tabs are loaded and checked; both views were just recorded, so
        // they fall inside either tab's time range.
        for (int i : new int[]{0, 2}) {
            pager.setCurrentItem(i);
            FragmentLeaderboard tab = tab(pager, i);
            // The load counts as done once the fragment has a view, its list has an adapter and
            // the swipe spinner has stopped, within 10000 ms.
            assertTrue(Backend.idleUntil(() -> tab.getView() != null && list(tab).getAdapter() != null
                    && !tab.mSwipeToRefresh.isRefreshing(), 10000));
            AdapterLeaderBoard adapter = (AdapterLeaderBoard) list(tab).getAdapter();
            // Reads the adapter's mList, the rows in the order the adapter shows them.
            List<UserDetailInfo> rows = field(adapter, "mList");
            int leadRow = row(rows, lead);
            int midRow = row(rows, mid);
            assertTrue(leadRow < midRow);
            // A new holder is made and bound to the lead's row directly, so the check does not
            // depend on which rows the list has laid out. Ranks are 1-based: row 0 is formatted
            // from 1.
            AdapterLeaderBoard.MyViewHolder holder = adapter.createViewHolder(list(tab), 0);
            adapter.bindViewHolder(holder, leadRow);
            assertEquals(RaplyUtils.getFormatedRank(leadRow + 1) + " Lee Lead 3", text(holder.itemView, R.id.adapter_leaderboard_index)
                    + " " + text(holder.itemView, R.id.adapter_leaderboard_name) + " " + text(holder.itemView, R.id.adapter_leaderboard_views));
            // Only the lead's row is bound; the other user's count is read from the data.
            assertEquals(1, rows.get(midRow).getNumberOfViews());
        }

        // a row opens that user's profile
        FragmentLeaderboard tab = tab(pager, 2);
        // Taps the first laid-out child; the e-mail is compared with rows.get(0), so that child
        // must be row 0 of the all-time list.
        list(tab).getChildAt(0).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityOtherProfile.class.getName(), profile.getComponent().getClassName());
        List<UserDetailInfo> rows = field(list(tab).getAdapter(), "mList");
        // The profile gets the row's e-mail as USER_ID_IK.
        assertEquals(rows.get(0).getDetails().getEmailAddress(), profile.getStringExtra("USER_ID_IK"));
    }

    @Test
    public void failedRefreshStopsTheSpinnerAndKeepsTheRows() throws Exception {
        // One signed-up user gives the board at least one row before the refresh.
        signUp(unique("row"), "Row", "Keeper");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLeaderBoard.openActivity(host);
        ActivityLeaderBoard activity = Robolectric.buildActivity(ActivityLeaderBoard.class, shadowOf(host).getNextStartedActivity()).setup().get();
        FragmentLeaderboard tab = tab(activity.findViewById(R.id.viewPager), 0);
        assertTrue(Backend.idleUntil(() -> tab.getView() != null && list(tab).getAdapter() != null
                && !tab.mSwipeToRefresh.isRefreshing(), 10000));
        // Kept to check afterwards that the failed refresh did not swap in another adapter.
        RecyclerView.Adapter<?> shown = list(tab).getAdapter();

        // The Retrofit object's call factory is cast to OkHttpClient to watch its dispatcher.
        OkHttpClient client = (OkHttpClient) InjectUtils.getNetworkObj().callFactory();
        // the other tabs' loads are done too, so no connection goes back to the pool after it is emptied
        assertTrue(Backend.idleUntil(() -> client.dispatcher().runningCallsCount() == 0, 10000));
        // The offline state is scoped to this try block.
        try (AutoCloseable offline = Backend.offline()) {
            // Runs the refresh task directly instead of a swipe; the spinner must be on as soon as
            // run returns, and off once the call has failed.
            new LeaderBoardRefreshTask(tab).run();
            assertTrue(tab.mSwipeToRefresh.isRefreshing());
            assertTrue(Backend.idleUntil(() -> !tab.mSwipeToRefresh.isRefreshing(), 10000));
        }
        // Only that some message was shown is checked, not its text.
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertSame(shown, list(tab).getAdapter());
    }

    @Test
    public void topThreeRowsAreStyledApart() {
        // Five users with views 50, 49, 48, 47 and 46 and first names User0 to User4; each has
        // details, as the adapter reads names from them.
        List<UserDetailInfo> users = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            UserDetailInfo info = new UserDetailInfo();
            info.setDetails(new LoginModel.Enjoyer());
            info.getDetails().setFirstName("User" + i);
            info.setNumberOfViews(50 - i);
            users.add(info);
        }
        // Built without a RecyclerView or activity; the activity below only supplies a context and
        // display metrics.
        AdapterLeaderBoard adapter = new AdapterLeaderBoard(users, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // The index colours expected for rows 0, 1 and 2; the fourth row must be back to black.
        int[] colors = {Color.parseColor("#D1B000"), Color.parseColor("#858585"), Color.parseColor("#BD7D00"), Color.BLACK};
        String[] ranks = {"1st", "2nd", "3rd", "4th"};
        AdapterLeaderBoard.MyViewHolder holder = adapter.createViewHolder(parent, 0);
        // one holder bound in turn, as recycling does: the 4th row loses the top-three look again
        for (int i : new int[]{0, 1, 2, 3}) {
            adapter.bindViewHolder(holder, i);
            TextView index = holder.itemView.findViewById(R.id.adapter_leaderboard_index);
            TextView name = holder.itemView.findViewById(R.id.adapter_leaderboard_name);
            assertEquals(ranks[i], index.getText().toString());
            assertEquals(colors[i], index.getCurrentTextColor());
            // Top three rows show the index fully opaque, the fourth at half alpha.
            assertEquals(i < 3 ? 1f : 0.5f, index.getAlpha(), 0.001f);
            // Text size is read in pixels and divided by scaledDensity to compare in sp: 16 for
            // the top three, 14 after.
            assertEquals(i < 3 ? 16f : 14f, name.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
            // Views follow the data, 50 - i; the fourth row shows "47".
            assertEquals(String.valueOf(50 - i), text(holder.itemView, R.id.adapter_leaderboard_views));
        }
    }

    /**
     * Casts the pager's adapter to FragmentStatePagerAdapter and takes the fragment at that
     * position; callers then read its arguments and view.
     */
    private static FragmentLeaderboard tab(ViewPager pager, int position) {
        return (FragmentLeaderboard) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    /**
     * Needs the fragment's view to exist, so callers wait for getView() before calling it.
     */
    private static RecyclerView list(FragmentLeaderboard tab) {
        return tab.getView().findViewById(R.id.leaderboard_rv);
    }

    /**
     * Linear scan for the first row whose details carry that e-mail; its index is the rank minus
     * one, and a missing user fails the test.
     */
    private static int row(List<UserDetailInfo> rows, String email) {
        for (int i = 0; i < rows.size(); i++) {
            if (email.equals(rows.get(i).getDetails().getEmailAddress()))
                return i;
        }
        throw new AssertionError(email + " not on the leaderboard");
    }
}
