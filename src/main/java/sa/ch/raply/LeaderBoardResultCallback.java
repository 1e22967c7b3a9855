/*
 * Passes a leaderboard API result to its fragment: the spinner always stops, an error becomes a
 * toast, and otherwise the result goes to updateContent.
 */
package sa.ch.raply;

import sa.talrolor.base.listeners.IApiResult;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.view.utils.ViewUtils;
import sa.ch.raply.fragments.FragmentLeaderboard;
import sa.ch.raply.model.ModelLeaderBoard;

public class LeaderBoardResultCallback implements IApiResult<ModelLeaderBoard> {

	final FragmentLeaderboard fragment;

	public LeaderBoardResultCallback(FragmentLeaderboard fragmentLeaderboard) {
		fragment = fragmentLeaderboard;
	}

	@Override
	public void onResult(ModelLeaderBoard result, String errorMsg) {
		// The spinner stops before the error check, so a failed request does not leave it
		// spinning.
		fragment.mSwipeToRefresh.setRefreshing(false);
		if (!ObjectUtils.isNull(errorMsg)) {
			ViewUtils.showToast(errorMsg);
			return;
		}

		fragment.updateContent(result);
	}
}
