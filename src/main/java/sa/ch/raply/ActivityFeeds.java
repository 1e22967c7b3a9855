/*
 * Shows a two-column video feed with a record tip, a leaderboard entry, a login bottom sheet and
 * an optional rating header. onCreate binds views and calls Init, which sets up the grid and
 * starts the first refresh; both that refresh and a swipe go through callApi into updateContent,
 * which rebuilds the merged video list and installs a new AdapterFeeds. An upload service, looked
 * up half a second after creation, reports progress to onProgressUpdate and a finished video to
 * onComplete. While a public upload runs, updateContent puts a placeholder with id "-2" at the
 * head of the videos, and onComplete later replaces it with the real video. checkToAddBanner is
 * re-run after feed loads, resumes, logins, feed-button taps and saved feedback, so the header
 * follows the stored preference flags.
 */
package sa.ch.raply;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;

import sa.talrolor.base.component.BaseSimpleActivity;
import sa.talrolor.base.listeners.IApiResult;
import sa.talrolor.base.model.FeedbackObject;
import sa.talrolor.base.picasso.transformation.CircleTransformer;
import sa.talrolor.base.retrofit.LoginModel;
import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.OnRecyclerItemClicked;
import sa.talrolor.base.utils.PrefsManager;
import sa.talrolor.base.utils.SystemIntents;
import sa.talrolor.base.utils.UnitUtils;
import sa.talrolor.base.utils.UserAuth;
import sa.talrolor.base.view.utils.ViewUtils;
import sa.ch.raply.adapter.AdapterFeeds;
import sa.ch.raply.fragments.FragmentLogin;
import sa.ch.raply.interfaces.ILoginFragmentCallBack;
import sa.ch.raply.model.FeedsResponse;
import sa.ch.raply.model.UserDetailInfo;
import sa.ch.raply.utils.AmplitudeEvents;
import sa.ch.raply.utils.ApiCall;
import sa.ch.raply.utils.RaplyUtils;

public class ActivityFeeds extends BaseSimpleActivity implements OnRecyclerItemClicked<VideoServerModel>, ILoginFragmentCallBack, ServiceUploadContentV1.IServiceUploadContent, SwipeRefreshLayout.OnRefreshListener {

	@BindView(R.id.progress_bar)
	View mProgressBar;
	@BindView(R.id.rap_icon)
	ImageView mRapBtn;
	@BindView(R.id.raply_logo)
	ImageView mRaplyLogoImageView;
	@BindView(R.id.btn_feed)
	ImageView mFeedBtn;
	@BindView(R.id.feed_rv)
	RecyclerView mFeedRecycler;
	@BindView(R.id.bottom_sheet)
	FrameLayout layoutBottomSheet;
	@BindView(R.id.swiperefresh)
	SwipeRefreshLayout swipeToRefresh;
	@BindView(R.id.tip_record)
	RelativeLayout mLayoutTipRecord;
	@BindView(R.id.leaderboard)
	View mLeaderboardView;
	@BindView(R.id.rank_value_view)
	TextView mLeaderboardCountView;
	/**
	 * Last response given to updateContent, with null lists already replaced by empty ones;
	 * onComplete edits its videos list in place.
	 */
	private FeedsResponse mFeedResponseModel;
	/**
	 * Intent extra key; Init reads it, and when it is true the profile screen opens right after
	 * the first load is started.
	 */
	private static final String REQUEST_TO_OPEN_PROFILE = "REQUEST_TO_OPEN_PROFILE";
	/**
	 * Set in configBottomSheet and handed to the login fragment by openLoginSheet, so
	 * configBottomSheet must run before any login prompt.
	 */
	private BottomSheetBehavior sheetBehavior;
	private FragmentLogin mFragmentLogin;
	/**
	 * Null until the delayed lookup in Init; each use below checks for null first, so a feed that
	 * arrives earlier gets no upload placeholder.
	 */
	private ServiceUploadContentV1 mUploadServiceObject;
	/**
	 * Featured videos first, then regular ones; the index passed to the detail screen is a
	 * position in this list, which is built before updateContent inserts any placeholder.
	 */
	private ArrayList<VideoServerModel> mAllVideoBeans;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feeds);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_FEEDS_VIEW[0], AmplitudeEvents.EVENT_FEEDS_VIEW[1]);

		// Views must be bound before Init, registerClick and the dividers below touch them.
		ButterKnife.bind(this);

		RaplyMessagingService.sendRegistrationToServer();

		Init();

		registerClick(mRaplyLogoImageView, mFeedBtn, mRapBtn, mLeaderboardView);

		configBottomSheet();

		swipeToRefresh.setOnRefreshListener(this);

		// The static flag is cleared on first use, so later creations in the same process start
		// with the tip hidden.
		if (RaplyUtils.isFirstLaunch) {
			RaplyUtils.isFirstLaunch = false;
			mLayoutTipRecord.setVisibility(View.VISIBLE);
		} else {
			mLayoutTipRecord.setVisibility(View.GONE);
		}

		// White 2 dp dividers in both directions make the gaps between grid rows and columns.
		mFeedRecycler.addItemDecoration(
			new HorizontalDividerItemDecoration.Builder(this)
			.color(ContextCompat.getColor(this, R.color.white))
			.size(UnitUtils.dpToPx(2))
			.build());

		mFeedRecycler.addItemDecoration(
			new VerticalDividerItemDecoration.Builder(this)
			.color(ContextCompat.getColor(this, R.color.white))
			.size(UnitUtils.dpToPx(2))
			.build());

		// Only logged-in users see the leaderboard entry; onLoginComplete sets it again after a
		// login.
		if(UserAuth.isLogin()){
			mLeaderboardView.setVisibility(View.VISIBLE);
			// Sets IS_SHOW_FEEDBACK_BANNER from whether this user has rated already.
			new ApiCall<>(new IApiResult<Object>() {
				@Override
				public void onResult (Object result, String errorMsg) {
					// The result and error are ignored; only the header decision is re-run once
					// the call returns.
					checkToAddBanner();
				}
			}).getFeedbackById();
		}else{
			mLeaderboardView.setVisibility(View.GONE);
		}

	}

	/**
	 * Called once from onCreate after binding; it prepares the grid, starts the first load and
	 * sets the Crashlytics identity.
	 */
	private void Init() {
		// The 500 ms delay defers the service lookup, and the destroyed check skips it if the
		// activity has already gone.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDestroyed()) return;
				mUploadServiceObject = ServiceUploadContentV1.getInstanceBindCallback(ActivityFeeds.this);
			}
		}, 500);

		ViewUtils.transferVisibility(mProgressBar, mFeedRecycler);

		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

		// Decides how many of the two columns each item fills; e.g. a type-0 item followed by four
		// other items lays out as one full row and then two rows of two.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize (int position) {
				// Reads the adapter that is current at layout time, so the lookup keeps working
				// after updateContent installs a new one.
				int type = mFeedRecycler.getAdapter().getItemViewType(position);

				// View types 0 and 2 take the full row
				if (type == 0 || type == 2) {
					return 2;
				}

				return 1;
			}
		});

		mFeedRecycler.setLayoutManager(layoutManager);

		// Posting defers this until after onCreate returns; it then shows the spinner and starts
		// the same request that a swipe starts.
		swipeToRefresh.post(new Runnable() {
			@Override
			public void run () {
				swipeToRefresh.setRefreshing(true);
				onRefresh();
			}
		});

		if(UserAuth.isLogin()){
			// Crash reports are tagged with the user id, or with "guest" when nobody is logged in.
			Crashlytics.setUserIdentifier(UserAuth.getUserId());
			InjectUtils.getImageLoader().getRequestObj(null)
				.load(UserAuth.getImageUrl(), mRapBtn, new CircleTransformer());
		}else{
			Crashlytics.setUserIdentifier("guest");
			mRapBtn.setImageResource(R.drawable.ic_rap_av);
		}

		boolean request = getIntent().getBooleanExtra(REQUEST_TO_OPEN_PROFILE, false);

		if (request) {
			ActivityProfile.openActivity(this);
		}

	}

	/**
	 * Fetches all feeds; the spinner stops on success and on error, and an error only shows a
	 * toast and keeps the current list.
	 */
	private void callApi () {
		IApiResult<FeedsResponse> callback = new IApiResult<FeedsResponse>() {
			@Override
			public void onResult (FeedsResponse result, String errorMsg) {
				swipeToRefresh.setRefreshing(false);

				if (!ObjectUtils.isNull(errorMsg)) {
					ViewUtils.showToast(errorMsg);
					return;
				}

				updateContent(result);
			}
		};

		new ApiCall<>(callback).getAllFeeds();
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();

		// Any exception from removing the callback is printed and swallowed, so destruction
		// carries on.
		try {
			if (mUploadServiceObject != null) {
				mUploadServiceObject.removeCallback(ActivityFeeds.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the whole grid: a null response is ignored; otherwise a new adapter replaces the
	 * old one instead of being updated.
	 */
	private void updateContent (FeedsResponse mFeedResponseModel) {
		if (ObjectUtils.isNull(mFeedResponseModel)) {
			return;
		}

		// Empty lists let the merge below and onComplete call methods on them without null checks.
		if (mFeedResponseModel.getVideos() == null) {
			mFeedResponseModel.setVideos(new ArrayList<VideoServerModel>());
		}

		if (mFeedResponseModel.getFeaturedVideos() == null) {
			mFeedResponseModel.setFeaturedVideos(new ArrayList<VideoServerModel>());
		}

		this.mFeedResponseModel = mFeedResponseModel;

		// e.g. 3 featured and 10 regular videos give 13 entries, with the featured ones at indices
		// 0 to 2.
		mAllVideoBeans = new ArrayList<>(mFeedResponseModel.getFeaturedVideos());
		mAllVideoBeans.addAll(mFeedResponseModel.getVideos());

		/**********************************************
		 * Adding First video in the stack of the video
		 **********************************************/

		if (!ObjectUtils.isNull(mUploadServiceObject) && mUploadServiceObject.isStarted() && mUploadServiceObject.getmVideoModel().isPublic()) {

			VideoServerModel placeholder = new VideoServerModel();
			placeholder.setId("-2");
			placeholder.setIsPublic(true);
			placeholder.setVideoTitle(mUploadServiceObject.getmVideoModel().getTitle());
			placeholder.setVideoUrl(mUploadServiceObject.getmTitle());
			placeholder.setVideoPrefix(String.valueOf(mUploadServiceObject.getmUploadProgress()));

			// It goes only into the videos list, at index 0, which is exactly where onComplete
			// looks for it.
			mFeedResponseModel.getVideos().add(0, placeholder);
		}

		AdapterFeeds adapter = new AdapterFeeds(mFeedResponseModel, this);

		adapter.createFeatureList();
		adapter.createVideoList();

		((SimpleItemAnimator) mFeedRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

		mFeedRecycler.setAdapter(adapter);

		// The header decision is applied again to each new adapter, because checkToAddBanner only
		// acts on whichever adapter is currently set.
		checkToAddBanner();

	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing feed in the task; Init reads
	 * redirectToMyProfile back to open the profile.
	 */
	public static void openActivity (Activity activity, boolean redirectToMyProfile) {
		Intent intent = new Intent(activity, ActivityFeeds.class);
		intent.putExtra(REQUEST_TO_OPEN_PROFILE, redirectToMyProfile);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	@Override
	protected String getActivityName () {
		return getClass().getName();
	}

	@Override
	public void onClick (View v) {

		// A tap on any registered view hides the record tip first.
		mLayoutTipRecord.setVisibility(View.GONE);

		// The logo scrolls back to the top, and does nothing when the grid is already there.
		if (mRaplyLogoImageView == v) {
			if (mFeedRecycler.canScrollVertically(-1)) {
				mFeedRecycler.smoothScrollToPosition(0);
			}
			return;
		}

		if (mFeedBtn == v) {
			RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_RECORD_CLICKED[0], AmplitudeEvents.EVENT_RECORD_CLICKED[1]);

			// Only one upload at a time: a new recording is not started while the service reports
			// an upload in progress.
			if (!ObjectUtils.isNull(mUploadServiceObject) && mUploadServiceObject.isStarted()) {
				ViewUtils.showToast("Video uploading is already in progress, please wait to complete the first one.");
			} else {
				ActivityAskPermissions.openActivity(this);
			}

			checkToAddBanner();

			return;
		}

		// Guests get the login sheet instead of the profile.
		if (mRapBtn == v) {
			RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_PROFILE_CLICKED[0], AmplitudeEvents.EVENT_PROFILE_CLICKED[1]);

			if (UserAuth.isLogin()) {
				ActivityProfile.openActivity(this);
			} else {
				openLoginSheet(true);
			}

			return;
		}

		if(mLeaderboardView == v){
			RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_PROFILE_CLICKED[0], AmplitudeEvents.EVENT_PROFILE_CLICKED[1]);

			ActivityLeaderBoard.openActivity(this);
			return;
		}
	}
	/**
	 * Runs on every return to the screen, including the first, and re-checks the header and
	 * reloads the rank.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		checkToAddBanner();
		updateLeaderboardCount();
	}


	/**
	 * Back first scrolls the grid to the top; only a press made while already at the top leaves
	 * the screen.
	 */
	@Override
	public void onBackPressed () {
		if (mFeedRecycler.canScrollVertically(-1)) {
			mFeedRecycler.smoothScrollToPosition(0);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Skipped when no email is stored; a null result leaves the old rank text, and the error
	 * message is ignored.
	 */
	private void updateLeaderboardCount(){
		if(ObjectUtils.isNull(UserAuth.getEmail())){
			return;
		}

		IApiResult<UserDetailInfo> callback = new IApiResult<UserDetailInfo>() {
			@Override
			public void onResult(UserDetailInfo result, String errorMsg) {
				if (!ObjectUtils.isNull(result)) {
					mLeaderboardCountView.setText(RaplyUtils.getFormatedRank(
							result.getRank()
					));
				}
			}

		};

		new ApiCall<>(callback).getUserDetailInfoById(UserAuth.getEmail());
	}

	/**
	 * Does nothing until an adapter exists. The header is added only when IS_SHOW_FEEDBACK_BANNER
	 * and IS_CAMERA_TUTORIAL are both true and RATE_COUNT is still 0; any other combination
	 * removes it. E.g. after a rating of 4 is saved, RATE_COUNT is 4 and the header stays removed.
	 */
	private void checkToAddBanner () {

		if (ObjectUtils.isNull(mFeedRecycler.getAdapter())) {
			return;
		}

		AdapterFeeds adapter = (AdapterFeeds) mFeedRecycler.getAdapter();

		boolean isShowFeedbackBanner = PrefsManager.getBoolean("IS_SHOW_FEEDBACK_BANNER", false);
		boolean isVideoTutorial = PrefsManager.getBoolean("IS_CAMERA_TUTORIAL", false);

		if (!isShowFeedbackBanner || !isVideoTutorial || PrefsManager.getInt("RATE_COUNT", 0) != 0) {
			adapter.removeHeader();
			return;
		}

		adapter.addHeader();
	}

	/**
	 * Only a successful save stores the rating as RATE_COUNT and re-checks the header; on error a
	 * toast shows and the header stays.
	 */
	private void saveFeedback (final int countLikeUnlike, String feedback) {

		IApiResult callback = new IApiResult<FeedbackObject>() {
			@Override
			public void onResult (FeedbackObject mFeedBackObject, String errorMsg) {

				if (!ObjectUtils.isNull(errorMsg)) {
					ViewUtils.showToast(errorMsg);
					return;
				}

				PrefsManager.putInt("RATE_COUNT", countLikeUnlike);
				checkToAddBanner();
			}
		};

		new ApiCall(callback).saveFeedBack(countLikeUnlike, feedback);
	}

	/**
	 * A type-0 item is the rating header, the "-2" upload placeholder is ignored, and any other
	 * video opens the detail pager.
	 */
	@Override
	public void onClicked (int pos, RecyclerView.ViewHolder holder, VideoServerModel object) {

		mLayoutTipRecord.setVisibility(View.GONE);

		// For header click
		if (mFeedRecycler.getAdapter().getItemViewType(pos) == 0) {

			if (!UserAuth.isLogin()) {
				openLoginSheet(true);
				return;
			}

			if (mFeedRecycler.getAdapter().getItemViewType(pos) == 2) {
				return;
			}

			// The chosen rating comes from the tapped view's tag, parsed as an integer.
			final int countLikeUnlike = Integer.valueOf(holder.itemView.getTag().toString());

			// If rating greater than 3 : rate us : yes/no
			if (countLikeUnlike > 3) {

				new MaterialDialog.Builder(this)
					.title(R.string.good_feedback_title)
					.content(R.string.good_feedback_content)
					.positiveText(R.string.rate)
					.positiveColor(android.graphics.Color.BLACK)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick (@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
							SystemIntents.openPlayStoreRate(ActivityFeeds.this);
						}
					})
					.negativeColor(Color.parseColor("#32000000"))
					.negativeText(R.string.later)
					.show();

				// Runs right after the dialog is shown, whichever button is then pressed, so the
				// rating is saved with empty text.
				saveFeedback(countLikeUnlike, "");

			} else {

				final String[] feedbackText = new String[1];

				new MaterialDialog.Builder(this)
					.title(R.string.bad_feedback_title)
					.content("")
					.inputType(InputType.TYPE_CLASS_TEXT)
					.positiveColor(android.graphics.Color.BLACK)
					.input(R.string.bad_feedback_content, R.string.input_prefill, new MaterialDialog.InputCallback() {
						@Override
						public void onInput (@NonNull MaterialDialog dialog, CharSequence input) {
							feedbackText[0] = input.toString();
						}
					})
					.positiveText(R.string.send_feedback)
					.negativeColor(Color.parseColor("#32000000"))
					.negativeText(R.string.later)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						// The send and later buttons both save the rating with whatever text is in
						// the input field, so choosing later still stores the rating.
						@Override
						public void onClick (@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
							saveFeedback(countLikeUnlike, ViewUtils.getText(dialog.getInputEditText()));
						}
					}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick (@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						saveFeedback(countLikeUnlike, ViewUtils.getText(dialog.getInputEditText()));
					}
				}).show();
			}

			return;
		}

		// The upload placeholder has no server video behind it, so taps on it do nothing.
		if (object.getId().equalsIgnoreCase("-2")) {
			return;
		}

		RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_VIDEO_CLICKED[0], AmplitudeEvents.EVENT_VIDEO_CLICKED[1]);

		// Open details
		for (int index = 0; index < mAllVideoBeans.size(); index++) {
			// Finds the tapped video by id, ignoring case, and passes its index with the whole
			// merged list so the details screen can page through featured and regular videos;
			// nothing opens when no id matches.
			if (mAllVideoBeans.get(index).getId().equalsIgnoreCase(object.getId())) {
				ActivityMultiVideoDetails.openActivity(this, index, mAllVideoBeans);
				break;
			}
		}
	}

	/**
	 * Creates the login fragment only once and places it in the bottom-sheet container;
	 * commitAllowingStateLoss lets the transaction run even after the state has been saved.
	 */
	private void configBottomSheet () {

		sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

		if (ObjectUtils.isNull(mFragmentLogin)) {
			mFragmentLogin = FragmentLogin.newInstance(this);
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.bottom_sheet, mFragmentLogin).commitAllowingStateLoss();
	}

	/**
	 * dismissSheet passes false here to close the sheet.
	 */
	private void openLoginSheet (boolean isToOpen) {
		mFragmentLogin.open(sheetBehavior, isToOpen);
	}

	/**
	 * Closes the sheet, refreshes the header and rank, reloads the avatar and shows the
	 * leaderboard entry to match the new login state.
	 */
	@Override
	public void onLoginComplete (LoginModel model) {
		dismissSheet();
		checkToAddBanner();
		updateLeaderboardCount();

		// The old avatar is cleared before the new image is requested.
		mRapBtn.setImageBitmap(null);

		InjectUtils.getImageLoader().getRequestObj(null)
			.load(UserAuth.getImageUrl(), mRapBtn, new CircleTransformer());

		if(!UserAuth.isLogin()){
			mLeaderboardView.setVisibility(View.GONE);
		}else{
			mLeaderboardView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void dismissSheet () {
		openLoginSheet(false);
	}

	/**
	 * Upload progress goes to the current adapter; it is dropped while no feed has been loaded
	 * yet.
	 */
	@Override
	public void onProgressUpdate (String title, int progress) {

		if (!ObjectUtils.isNull(mFeedRecycler.getAdapter())) {
			((AdapterFeeds)mFeedRecycler.getAdapter()).updateProgress(title, progress);
		}
	}

	@Override
	public void onComplete (VideoServerModel object) {

		// Replaces slot 0 only when updateContent put the "-2" placeholder there for this upload;
		// without one (the feed loaded first, a private upload, no feed yet) the feed stays as it is.
		if (ObjectUtils.isNull(mFeedResponseModel) || mFeedResponseModel.getVideos().isEmpty()
				|| !mFeedResponseModel.getVideos().get(0).getId().equalsIgnoreCase("-2")) {
			return;
		}
		// The finished video takes the placeholder's slot, and updateContent then rebuilds the
		// merged list and the adapter so the video can be tapped.
		mFeedResponseModel.getVideos().remove(0);
		mFeedResponseModel.getVideos().add(0, object);
		updateContent(mFeedResponseModel);
	}

	/**
	 * Called by the swipe gesture and by the post in Init; each call sends a new request.
	 */
	@Override
	public void onRefresh () {
		callApi();
	}
}
