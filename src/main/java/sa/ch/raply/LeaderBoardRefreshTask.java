/*
 * Runnable that shows a leaderboard fragment's refresh spinner and then asks it to reload.
 */
package sa.ch.raply;

import sa.ch.raply.fragments.FragmentLeaderboard;

public class LeaderBoardRefreshTask implements Runnable {
	final FragmentLeaderboard leaderBoard;

	public LeaderBoardRefreshTask(FragmentLeaderboard fragment) {
		leaderBoard = fragment;
	}

	@Override
	public void run() {
		leaderBoard.mSwipeToRefresh.setRefreshing(true);
		leaderBoard.onRefresh();
	}
}
