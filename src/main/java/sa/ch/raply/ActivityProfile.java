/*
 * Shows the signed-in user's profile statistics and a two-column grid of their videos, reloaded by
 * swipe-to-refresh. Each refresh fires two independent requests keyed by the user's email: one
 * fills the grid through updateContent, and the other fills name, image, counts, rank and rapping
 * time through updateUserContent. The activity also registers as a callback of the upload service
 * singleton, so an upload in progress appears as a placeholder tile whose progress and completion
 * are forwarded to the adapter. mFeedList is what the adapter displays, while mAllVideoBeans keeps
 * only real videos, whose indices are passed to the detail screen.
 */
package sa.ch.raply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import sa.talrolor.base.component.BaseSimpleActivity;
import sa.talrolor.base.listeners.IApiResult;
import sa.talrolor.base.picasso.transformation.CircleTransformer;
import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.OnRecyclerItemClicked;
import sa.talrolor.base.utils.UnitUtils;
import sa.talrolor.base.utils.UserAuth;
import sa.talrolor.base.view.utils.ViewUtils;
import sa.ch.raply.adapter.AdapterUserFeeds;
import sa.ch.raply.model.UserDetailInfo;
import sa.ch.raply.utils.AmplitudeEvents;
import sa.ch.raply.utils.ApiCall;
import sa.ch.raply.utils.RaplyUtils;

public class ActivityProfile extends BaseSimpleActivity implements OnRecyclerItemClicked<VideoServerModel>, ServiceUploadContentV1.IServiceUploadContent, SwipeRefreshLayout.OnRefreshListener {

    private TextView mRankTextView;
    /**
     * Copy of the loaded videos without the upload placeholder; indices in this list are passed to
     * ActivityMultiVideoDetails.
     */
    private ArrayList<VideoServerModel> mAllVideoBeans;
    private View mLogoutTextView;
    private TextView mVideosCountTextView;
    private TextView mViewsTextView;
    private View mCloseImageView;
    private View mProgressView;
    private TextView mHeaderTextView;
    private TextView mUserNameTextView;
    private View mAddNewFeedView;
    private TextView mRappingTimeTextView;
    private RecyclerView mFeedRecyclerView;
    private ImageView mProfileIcon;
    /**
     * The list given to the adapter, which may hold the placeholder with id "-2" at position 0.
     */
    private ArrayList<VideoServerModel> mFeedList;
    /**
     * Null until the delayed bind in onCreate runs, so every use checks for null or catches the
     * exception.
     */
    private ServiceUploadContentV1 mUploadServiceObject;
    private View mNoFeedFoundView;
    private View mRankView;
    private SwipeRefreshLayout swipeToRefresh;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_profile);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_PROFILE_OPENED[0], AmplitudeEvents.EVENT_PROFILE_OPENED[1]);
        mLogoutTextView = findViewById(R.id.logout);
        mHeaderTextView = findViewById(R.id.header);
        mUserNameTextView = findViewById(R.id.user_name);

        mCloseImageView = findViewById(R.id.cross_icon);
        mRappingTimeTextView = findViewById(R.id.rapping_time);
        mProgressView = findViewById(R.id.progress_bar);
        mFeedRecyclerView = findViewById(R.id.feed_rv);
        swipeToRefresh = findViewById(R.id.swiperefresh);
        mProfileIcon = findViewById(R.id.profile_image);
        mRankTextView = findViewById(R.id.rank);
        mViewsTextView = findViewById(R.id.views);
        mVideosCountTextView = findViewById(R.id.videos_count);
        mRankView = findViewById(R.id.rank_layout);

        mAddNewFeedView = findViewById(R.id.btn_feed);
        mNoFeedFoundView = findViewById(R.id.no_video_found_layout);

        // These four views are the ones onClick compares against.
        registerClick(mAddNewFeedView, mRankView, mCloseImageView, mLogoutTextView);
        // The grid stays hidden with the spinner shown until callApi makes it visible.
        mFeedRecyclerView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);


        // Binds to the upload service 300 ms later, skipping the bind if the activity is already
        // destroyed; until then mUploadServiceObject is null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                mUploadServiceObject = ServiceUploadContentV1.getInstanceBindCallback(ActivityProfile.this);
            }
        }, 300);
        swipeToRefresh.setOnRefreshListener(this);
        // Posted so the first load runs after layout, with the refresh indicator shown as if the
        // user had pulled down.
        swipeToRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeToRefresh.setRefreshing(true);
                onRefresh();
            }
        });

        // Dividers of 2 dp in both directions draw white gaps between the grid cells.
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

    }

    @Override
    protected String getActivityName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseImageView) {
            finish();
        } else if (v == mAddNewFeedView) {
            RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_RECORD_CLICKED[0], AmplitudeEvents.EVENT_RECORD_CLICKED[1]);
            // Only one upload runs at a time: while the service reports that it has started, a new
            // recording is refused with a toast.
            if (!ObjectUtils.isNull(mUploadServiceObject) && mUploadServiceObject.isStarted()) {
                ViewUtils.showToast("Video uploading is already in progress, please wait to complete the first one.");
            } else {
                ActivityAskPermissions.openActivity(this);

            }
        } else if (v == mRankView) {
            ActivityLeaderBoard.openActivity(this);
        } else if (v == mLogoutTextView) {
            UserAuth.logout();
            finish();
        }
    }


    /**
     * A null result is ignored and the previous grid stays. Otherwise mFeedList takes the result
     * list itself, and the clone for mAllVideoBeans is taken before the placeholder is inserted,
     * so the placeholder only ever appears in mFeedList.
     */
    private void updateContent(ArrayList<VideoServerModel> list) {
        if (ObjectUtils.isNull(list)) return;
        mFeedList = list;
        mFeedRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAllVideoBeans = (ArrayList) list.clone();
        // placeholder item for the upload in progress
        if (!ObjectUtils.isNull(mUploadServiceObject) && mUploadServiceObject.isStarted()) {
            // Placeholder tile for the running upload: id "-2" marks it for onClicked and
            // onComplete, and the current upload percentage is carried as a string in the video
            // prefix field.
            VideoServerModel obj = new VideoServerModel();
            obj.setId("-2");
            obj.setVideoTitle(mUploadServiceObject.getmVideoModel().getTitle());
            obj.setVideoUrl(mUploadServiceObject.getmTitle());
            obj.setIsPublic(mUploadServiceObject.getmVideoModel().isPublic());
            obj.setVideoPrefix(String.valueOf(mUploadServiceObject.getmUploadProgress()));
            mFeedList.add(0, obj);
        }

        // The placeholder counts here, so an upload in progress keeps the grid visible even when
        // the user has no videos yet.
        if(mFeedList.size()==0){
            ViewUtils.transferVisibility(swipeToRefresh,mNoFeedFoundView);
        }else{
            ViewUtils.transferVisibility(mNoFeedFoundView,swipeToRefresh);
        }
        AdapterUserFeeds adapter = new AdapterUserFeeds(this, mFeedList, this);
        ((SimpleItemAnimator) mFeedRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mFeedRecyclerView.setAdapter(adapter);
    }

    private void updateUserContent(UserDetailInfo obj) {
        // First and last name are shown on separate lines.
        mUserNameTextView.setText(obj.getDetails().getFirstName() + "\n" + obj.getDetails().getLastName());
        InjectUtils.getImageLoader().getRequestObj(null).loadCenterFit(obj.getDetails().getOtherLoginImageUrl(), mProfileIcon, new CircleTransformer());
        mVideosCountTextView.setText(obj.getCount() + "");
        // Rap time is in milliseconds, and zero is shown directly as "0s". Other values are
        // formatted as a UTC time so no zone offset is added; for example, 95000 ms becomes
        // 00:01:35 and displays as "01m 35s".
        if (obj.getDetails().getRapTime() == 0) {
            mRappingTimeTextView.setText(String.format("%ss", "0"));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("mm'm' ss's'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            mRappingTimeTextView.setText(sdf.format(new Date(obj.getDetails().getRapTime())));
        }
        mRankTextView.setText(RaplyUtils.getFormatedRank(obj.getRank()));
        mViewsTextView.setText(obj.getNumberOfViews() + "");

    }


    public static void openActivity(Activity activity) {

        activity.startActivity(new Intent(activity, ActivityProfile.class));

    }

    @Override
    public void onClicked(int position, RecyclerView.ViewHolder holder, VideoServerModel video) {

        try {
            // Null items and the placeholder do nothing. Any other tile is looked up by id,
            // ignoring case, in mAllVideoBeans, so the detail screen opens at its index in the
            // list of real videos. Any exception is printed and the click is dropped.
            if (ObjectUtils.isNull(video) || video.getId().equalsIgnoreCase("-2")) {
                return;
            } else {


                for (int i = 0; i < mAllVideoBeans.size(); i++) {
                    if (mAllVideoBeans.get(i).getId().equalsIgnoreCase(video.getId())) {
                        ActivityMultiVideoDetails.openActivity(this, i, mAllVideoBeans);
                        break;
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onProgressUpdate(String text, int progress) {
        // The adapter exists only after the first successful feed load; progress updates that
        // arrive earlier are dropped.
        if (!ObjectUtils.isNull(mFeedRecyclerView.getAdapter())) {
            ((AdapterUserFeeds) mFeedRecyclerView.getAdapter()).updateProgress(text, progress);
        }

    }

    @Override
    public void onComplete(VideoServerModel obj) {
        // The finished video goes first in mAllVideoBeans, matching the adapter swapping it in for
        // the placeholder at the top. Without a placeholder (no list yet, or the list loaded
        // before the upload started) nothing changes.
        if (ObjectUtils.isNull(mFeedList) || mFeedList.isEmpty() || !mFeedList.get(0).getId().equalsIgnoreCase("-2")) {
            return;
        }
        mAllVideoBeans.add(0, obj);

        if (!ObjectUtils.isNull(mFeedRecyclerView.getAdapter())) {
            ((AdapterUserFeeds) mFeedRecyclerView.getAdapter()).replaceProgressObject(obj);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service may never have been bound if the activity closed within 300 ms; the
        // resulting exception is printed.
        try {
            mUploadServiceObject.removeCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        callApi();
    }

    /**
     * Both requests run without waiting on each other, and either reply clears the refresh
     * indicator; only the feed reply hides the initial spinner. An error from either one is shown
     * as a toast and leaves its part of the screen unchanged.
     */
    private void callApi() {
        mFeedRecyclerView.setVisibility(View.VISIBLE);
        new ApiCall<>(new IApiResult<ArrayList<VideoServerModel>>() {
            @Override
            public void onResult(ArrayList<VideoServerModel> result, String error) {
                swipeToRefresh.setRefreshing(false);
                mProgressView.setVisibility(View.GONE);
                if (!ObjectUtils.isNull(error)) {
                    ViewUtils.showToast(error);
                    return;
                } else {
                    updateContent(result);
                }
            }
        }).getFeedsByUserId(UserAuth.getEmail());

        new ApiCall<>(new IApiResult<UserDetailInfo>() {
            @Override
            public void onResult(UserDetailInfo result, String error) {


                swipeToRefresh.setRefreshing(false);
                if (!ObjectUtils.isNull(error)) {
                    ViewUtils.showToast(error);
                    return;
                } else {
                    updateUserContent(result);

                }
            }
        }).getUserDetailInfoById(UserAuth.getEmail());
    }
}
