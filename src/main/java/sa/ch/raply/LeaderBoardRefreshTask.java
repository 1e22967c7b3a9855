package sa.ch.raply;

/**
 * Starts a leaderboard refresh from a Runnable.
 */
class LeaderBoardRefreshTask implements Runnable {
	final ActivityLeaderBoard leaderBoard;

	LeaderBoardRefreshTask(ActivityLeaderBoard act) {
		leaderBoard = act;
	}

	@Override
	public void run() {
		// The spinner is set before the request, so a quick result's setRefreshing(false) is not
		// overwritten.
		leaderBoard.mSwipeToRefresh.setRefreshing(true);
		leaderBoard.onRefresh();
	}
}
