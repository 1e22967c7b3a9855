/*
 * Shows another user's name, picture, video count, rap time, rank and views, with their videos in
 * a two-column grid. After layout, the first load runs through onRefresh, as each pull does.
 * callApi sends two independent requests, and their replies fill the grid and the header. The list
 * from the last video reply is kept, so a tapped cell opens the multi-video pager at that index
 * over the same list.
 */
package sa.ch.raply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import sa.talrolor.base.component.BaseSimpleActivity;
import sa.talrolor.base.listeners.IApiResult;
import sa.talrolor.base.picasso.transformation.CircleTransformer;
import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.OnRecyclerItemClicked;
import sa.talrolor.base.utils.UnitUtils;
import sa.talrolor.base.view.utils.ViewUtils;
import sa.ch.raply.adapter.AdapterUserFeeds;
import sa.ch.raply.model.UserDetailInfo;
import sa.ch.raply.utils.ApiCall;
import sa.ch.raply.utils.RaplyUtils;

/**
 * Another user's stats and public videos, looked up by the user id (the email) in the intent.
 */
public class ActivityOtherProfile extends BaseSimpleActivity implements OnRecyclerItemClicked<VideoServerModel>, SwipeRefreshLayout.OnRefreshListener {

    private static final String USER_ID_IK = "USER_ID_IK";

    /**
     * An email address, as the leaderboard passes it; both requests are keyed by it.
     */
    private String mUserId;
    /**
     * Null until the first video reply arrives; replaced by each later one.
     */
    private ArrayList<VideoServerModel> mFeedList;
    private View mCloseImageView;
    private TextView mUserNameTextView;
    private ImageView mProfileIcon;
    private TextView mVideosCountTextView;
    private TextView mRappingTimeTextView;
    private TextView mRankTextView;
    private TextView mViewsTextView;
    private RecyclerView mFeedRecyclerView;
    private View mNoFeedFoundView;
    /**
     * Wraps the grid and trades visibility with the no-video layout.
     */
    private SwipeRefreshLayout swipeToRefresh;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_profile);
        // Read once; a missing extra leaves it null, and it goes to both requests as it is.
        mUserId = getIntent().getStringExtra(USER_ID_IK);

        mCloseImageView = findViewById(R.id.cross_icon);
        mUserNameTextView = findViewById(R.id.user_name);
        mProfileIcon = findViewById(R.id.profile_image);
        mVideosCountTextView = findViewById(R.id.videos_count);
        mRappingTimeTextView = findViewById(R.id.rapping_time);
        mRankTextView = findViewById(R.id.rank);
        mViewsTextView = findViewById(R.id.views);
        mFeedRecyclerView = findViewById(R.id.feed_rv);
        mNoFeedFoundView = findViewById(R.id.no_video_found_layout);
        swipeToRefresh = findViewById(R.id.swiperefresh);

        registerClick(mCloseImageView);

        mFeedRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Dividers of 2 dp in both directions form the white gaps of the two-column grid.
        mFeedRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .color(ContextCompat.getColor(this, R.color.white))
                        .size(UnitUtils.dpToPx(2))
                        .build());
        mFeedRecyclerView.addItemDecoration(
                new VerticalDividerItemDecoration.Builder(this)
                        .color(ContextCompat.getColor(this, R.color.white))
                        .size(UnitUtils.dpToPx(2))
                        .build());

        swipeToRefresh.setOnRefreshListener(this);
        // Posted so the spinner is shown after layout; the first load takes the pull to refresh
        // path.
        swipeToRefresh.post(new Runnable() {
            @Override
            public void run() {
                // Setting the state in code does not call the listener, so onRefresh is called
                // directly after it.
                swipeToRefresh.setRefreshing(true);
                onRefresh();
            }
        });
    }

    /**
     * Callers pass the email address used as the user id, as FragmentLeaderboard does for a tapped
     * row.
     */
    public static void openActivity(Activity activity, String userId) {
        Intent intent = new Intent(activity, ActivityOtherProfile.class);
        intent.putExtra(USER_ID_IK, userId);
        activity.startActivity(intent);
    }

    @Override
    protected String getActivityName() {
        // The runtime class's simple name, here "ActivityOtherProfile".
        return getClass().getSimpleName();
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is handled; clicks on other views do nothing.
        if (v == mCloseImageView) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // The first load and each pull both go through here, so both fetch the videos and the
        // details together.
        callApi();
    }

    /**
     * Videos and details are requested separately; each reply clears the spinner.
     */
    private void callApi() {
        // The two requests are not ordered, so the grid and the header may fill in either order.
        new ApiCall<>(new IApiResult<ArrayList<VideoServerModel>>() {
            @Override
            public void onResult(ArrayList<VideoServerModel> result, String error) {
                swipeToRefresh.setRefreshing(false);
                // On error only a toast shows; the earlier grid or header stays as it was.
                if (!ObjectUtils.isNull(error)) {
                    ViewUtils.showToast(error);
                    return;
                }
                updateContent(result);
            }
        }).getOtherFeedsByUserId(mUserId);

        new ApiCall<>(new IApiResult<UserDetailInfo>() {
            @Override
            public void onResult(UserDetailInfo result, String error) {
                swipeToRefresh.setRefreshing(false);
                if (!ObjectUtils.isNull(error)) {
                    ViewUtils.showToast(error);
                    return;
                }
                updateUserContent(result);
            }
        }).getUserDetailInfoById(mUserId);
    }

    private void updateContent(ArrayList<VideoServerModel> list) {
        // A null list changes nothing, not even the empty-state view.
        if (ObjectUtils.isNull(list)) return;
        mFeedList = list;
        // Zero videos show the empty-state layout in place of the grid; any other count shows the
        // grid.
        if (mFeedList.size() == 0) {
            ViewUtils.transferVisibility(swipeToRefresh, mNoFeedFoundView);
        } else {
            ViewUtils.transferVisibility(mNoFeedFoundView, swipeToRefresh);
        }
        // A new adapter is made for each reply, with this activity as the click listener;
        // onClicked then indexes mFeedList, the same list the adapter shows.
        mFeedRecyclerView.setAdapter(new AdapterUserFeeds(this, mFeedList, this));
    }

    private void updateUserContent(UserDetailInfo obj) {
        // First and last name go on separate lines.
        mUserNameTextView.setText(obj.getDetails().getFirstName() + "\n" + obj.getDetails().getLastName());
        InjectUtils.getImageLoader().getRequestObj(null).loadCenterFit(obj.getDetails().getOtherLoginImageUrl(), mProfileIcon, new CircleTransformer());
        mVideosCountTextView.setText(obj.getCount() + "");
        // Zero shows as "0s" instead of "00m 00s".
        if (obj.getDetails().getRapTime() == 0) {
            mRappingTimeTextView.setText(String.format("%ss", "0"));
        } else {
            // Rap time in milliseconds shown as minutes and seconds: 95000 gives "01m 35s".
            SimpleDateFormat sdf = new SimpleDateFormat("mm'm' ss's'");
            mRappingTimeTextView.setText(sdf.format(new Date(obj.getDetails().getRapTime())));
        }
        // Rank as an ordinal, so 22 becomes "22nd".
        mRankTextView.setText(RaplyUtils.getFormatedRank(obj.getRank()));
        mViewsTextView.setText(obj.getNumberOfViews() + "");
    }

    @Override
    public void onClicked(int position, RecyclerView.ViewHolder holder, VideoServerModel item) {
        // No placeholder rows here, so the grid position is the index in the list.
        ActivityMultiVideoDetails.openActivity(this, position, mFeedList);
    }
}
