package sa.ch.raply.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sa.talrolor.base.utils.OnRecyclerItemClicked;
import sa.ch.raply.ActivityOtherProfile;
import sa.ch.raply.LeaderBoardRefreshTask;
import sa.ch.raply.LeaderBoardResultCallback;
import sa.ch.raply.R;
import sa.ch.raply.adapter.AdapterLeaderBoard;
import sa.ch.raply.model.ModelLeaderBoard;
import sa.ch.raply.model.UserDetailInfo;
import sa.ch.raply.utils.ApiCall;

/**
 * One leaderboard tab: users ranked by the views of their videos since a given time, or of all
 * time when that time is 0.
 */
public class FragmentLeaderboard extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnRecyclerItemClicked<UserDetailInfo> {

    private static final String TIME_KEY = "TIME_KEY";

    // Leaderboard kind asked of the server: ranking by video views.
    private static final String LEADERBOARD_TYPE = "views";

    // Read by LeaderBoardRefreshTask and LeaderBoardResultCallback.
    public SwipeRefreshLayout mSwipeToRefresh;

    private RecyclerView mLeaderboardRecycler;

    /**
     * The time (epoch ms) is kept in the arguments, so a tab rebuilt by the framework still has it.
     */
    public static FragmentLeaderboard newInstance(long time) {
        FragmentLeaderboard fragment = new FragmentLeaderboard();
        Bundle args = new Bundle();
        args.putLong(TIME_KEY, time);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        mSwipeToRefresh = view.findViewById(R.id.swiperefresh);
        mLeaderboardRecycler = view.findViewById(R.id.leaderboard_rv);
        mLeaderboardRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSwipeToRefresh.setOnRefreshListener(this);
        // Posted so the spinner shows once laid out; the first load takes the pull to refresh path.
        mSwipeToRefresh.post(new LeaderBoardRefreshTask(this));
        return view;
    }

    @Override
    public void onRefresh() {
        long time = getArguments().getLong(TIME_KEY);
        ApiCall<ModelLeaderBoard> apiCall = new ApiCall<>(new LeaderBoardResultCallback(this));
        if (time == 0) {
            apiCall.getLeaderBoard(LEADERBOARD_TYPE);
        } else {
            apiCall.getLeaderBoardByTime(LEADERBOARD_TYPE, time);
        }
    }

    public void updateContent(ModelLeaderBoard result) {
        mLeaderboardRecycler.setAdapter(new AdapterLeaderBoard(result.getDetails(), this));
    }

    @Override
    public void onClicked(int position, RecyclerView.ViewHolder holder, UserDetailInfo item) {
        ActivityOtherProfile.openActivity(getActivity(), item.getDetails().getEmailAddress());
    }
}
