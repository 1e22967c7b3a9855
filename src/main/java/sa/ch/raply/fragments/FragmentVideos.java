/*
 * Shows one video feed item: it plays the item's HLS stream in a looping ExoPlayer and overlays
 * the title, the owner, like and comment counts, a comment list and a comment box. The model comes
 * from newInstance, or after a rebuild from the JSON arguments. onCreateView then sends a
 * view-count request, loads the video extension (likes and comments) and the owner's profile, and
 * starts the player. Likes and comments are changed locally first, sent as the whole extension,
 * and then replaced by the server reply or undone on error. Player creation and release follow the
 * API level and the lifecycle, and setUserVisibleHint restarts or pauses playback.
 */
package sa.ch.raply.fragments;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import sa.talrolor.base.listeners.IApiResult;
import sa.talrolor.base.retrofit.CommentsModel;
import sa.talrolor.base.retrofit.LoginModel;
import sa.talrolor.base.retrofit.VideoExtensionModel;
import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.KeyboardUtil;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.OnRecyclerItemClicked;
import sa.talrolor.base.utils.SystemIntents;
import sa.talrolor.base.utils.TimeUtils;
import sa.talrolor.base.utils.UserAuth;
import sa.talrolor.base.view.utils.ViewUtils;
import sa.ch.raply.ActivityMultiVideoDetails;
import sa.ch.raply.ActivityOtherProfile;
import sa.ch.raply.R;
import sa.ch.raply.RaplyApp;
import sa.ch.raply.adapter.AdapterComments;
import sa.ch.raply.utils.AmplitudeEvents;
import sa.ch.raply.utils.ApiCall;
import sa.ch.raply.utils.RaplyUtils;
import sa.ch.raply.views.dialogs.DialogVideoShare;

import tyrantgit.widget.HeartLayout;

/**
 * Serves as the click listener for its own bound views. It is also the item-click listener handed
 * to AdapterComments in updateData, so tapping a comment row opens that commenter's profile.
 */
public class FragmentVideos extends Fragment implements View.OnClickListener, OnRecyclerItemClicked<CommentsModel> {

    @BindView(R.id.video_view)
    PlayerView mVideoView;
    @BindView(R.id.overflow_icon)
    View mOverflowImageView;
    @BindView(R.id.feeds_recycler_view)
    RecyclerView mFeedbackListingRecyclerView;
    @BindView(R.id.cross_icon)
    ImageView mBackImageView;
    @BindView(R.id.main_feedback_layout)
    View mMainFeedbackLayout;
    @BindView(R.id.feed_count)
    TextView mFeedbackListingCounting;
    @BindView(R.id.feed_close)
    ImageView mFeedbackClose;
    @BindView(R.id.feedback_listing_layout)
    View mFeedbackListingLayout;
    @BindView(R.id.post_name)
    TextView mPostNameTextView;
    @BindView(R.id.user_name)
    TextView mUserNameTextView;
    @BindView(R.id.download_imgview)
    View mDownloadImageView;
    @BindView(R.id.download_layout)
    View mDownloadLayout;
    @BindView(R.id.download_count)
    View mDownloadTextView;
    @BindView(R.id.share_layout)
    View mShareLayout;
    @BindView(R.id.like_imgview)
    ImageView mLikeImageView;
    @BindView(R.id.like_count)
    TextView mLikeCountTextView;
    @BindView(R.id.heartsView)
    HeartLayout mHeartsView;
    @BindView(R.id.comment_counttextview)
    TextView mCommentTextView;
    @BindView(R.id.alert_view)
    TextView mAlertView;
    @BindView(R.id.tutorial_swipe)
    ImageView mSwipeTutorial;
    @BindView(R.id.comments_layout)
    View mCommentLinearLayout;
    @BindView(R.id.likes_layout)
    View mHeartLinearLayout;
    @BindView(R.id.bottom_layout)
    LinearLayout layoutBottom;
    @BindView(R.id.feedback_textbox_layout)
    LinearLayout layoutFeedbackTextBox;
    @BindView(R.id.feedback_edittext)
    EditText feedbackTextBox;
    @BindView(R.id.send_feedback)
    ImageView sendFeedbackButton;
    @BindView(R.id.feedbacks_layout)
    LinearLayout layoutFeedbackHints;
    @BindView(R.id.bad_position_views)
    RelativeLayout mBadPositionLayout;
    @BindView(R.id.bg_black)
    ImageView backgroundBg;

    /**
     * Request code passed with the storage permission request. onRequestPermissionsResult does not
     * compare it and re-checks the permission itself instead.
     */
    private static final int PERMISSION_EXT_STORAGE = 0x3;
    private static final String VIDEO_MODEL_ARG = "VIDEO_MODEL";
    /**
     * The video being shown. newInstance sets it, onCreateView restores it from the arguments when
     * it is null, and updateBasicContent sets it again.
     */
    private VideoServerModel mFeedDetailModel;
    /**
     * The likes and comments record for the video. It stays null until getFeedByExtensionById
     * answers, and onClick and createFeedback refuse to act while it is null.
     */
    private VideoExtensionModel mVideoExtension;
    /**
     * Last value given to setUserVisibleHint. initializePlayer passes it to setPlayWhenReady, so a
     * player built for a hidden page starts paused.
     */
    private boolean mIsPlayable;
    private SimpleExoPlayer mExoPlayer;
    /**
     * Saved by releasePlayer and passed to seekTo in initializePlayer, so a player rebuilt after
     * onStop is asked to seek back to where it was. Both start at zero.
     */
    private long playbackPosition;
    private int currentWindow;
    /**
     * Fetched again from the application on every buildMediaSource call.
     */
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * One static meter for all instances. It feeds both the adaptive track selection and the
     * application's data source factory, so measured throughput drives the choice of stream
     * quality.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();


    /**
     * The model is kept in a field and, as JSON, in the arguments bundle, so an instance that the
     * framework rebuilds with the no-arg constructor reads it back in onCreateView.
     */
    public static Fragment newInstance(VideoServerModel mFeedDetailModel) {
        FragmentVideos fragmentVideos = new FragmentVideos();
        fragmentVideos.setVideoServerModel(mFeedDetailModel);
        Bundle arguments = new Bundle();
        // Serialised with the same Gson instance that onCreateView uses to parse it back.
        arguments.putString(VIDEO_MODEL_ARG, InjectUtils.getGsonObj().toJson(mFeedDetailModel));
        fragmentVideos.setArguments(arguments);
        return fragmentVideos;
    }


    /**
     * onCreateView reads the arguments only while this field is still null, so a model set here
     * takes precedence.
     */
    public void setVideoServerModel(VideoServerModel mFeedDetailModel) {
        this.mFeedDetailModel = mFeedDetailModel;
    }

    public VideoServerModel getmFeedDetailModel() {
        return mFeedDetailModel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mFragmentView = inflater.inflate(R.layout.fragment_videos, container, false);
        ButterKnife.bind(this, mFragmentView);
        // Every view listed here goes to onClick, which tells them apart by comparing object
        // identity.
        registerClick(mUserNameTextView, mPostNameTextView, mDownloadLayout,
                layoutFeedbackTextBox, mOverflowImageView, mFeedbackClose, sendFeedbackButton, backgroundBg, mShareLayout, mBackImageView,
                mCommentLinearLayout, mHeartLinearLayout);
        // Preset replies and the write buttons share one listener, and each view's layout tag
        // picks its behaviour. Every id must exist in the inflated layout.
        registerFeedbackClick(mFragmentView, R.id.feedback_detail_write, R.id.give_feedback, R.id.main_feedback_layout, R.id.dope, R.id.respect,
                R.id.mad, R.id.shizzle, R.id.good,R.id.give_feedback_2);
        // Only afterTextChanged does anything: it tints the send button according to whether the
        // box is empty.
        feedbackTextBox.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty box gets a fixed neutral tint and any other text gets R.color.red_000.
                // Whitespace-only text counts as non-empty here, but the trim check in onClick
                // still refuses to send it.
                if(editable.toString().equalsIgnoreCase(""))
                    sendFeedbackButton.setColorFilter(Color.parseColor("#CCCCCC"), android.graphics.PorterDuff.Mode.SRC_IN);
                else
                    sendFeedbackButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.red_000), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        });
        // This branch applies when the framework recreated the fragment without newInstance. The
        // model is then parsed back from the JSON stored in the arguments.
        if (ObjectUtils.isNull(mFeedDetailModel) && !ObjectUtils.isNull(getArguments()))
            mFeedDetailModel = InjectUtils.getGsonObj().fromJson(getArguments().getString(VIDEO_MODEL_ARG), VideoServerModel.class);
        // With no model the bare layout is returned, so no requests are sent and no player is
        // built.
        if (ObjectUtils.isNull(getmFeedDetailModel()))
            return mFragmentView;
        VideoServerModel videoServerModel = getmFeedDetailModel();
        // Runs each time the view is created with a model, so a recreated view sends another
        // view-count request.
        updateViewCount(videoServerModel.getId());
        // updateBasicContent itself calls initializePlayer once the text is set.
        updateBasicContent(videoServerModel);
        // At or below API 23, onStart never builds the player, so creation is tied to view
        // creation here. Above 23 this runs only when no player exists yet.
        if (Util.SDK_INT <= 23 || mExoPlayer == null) {
            initializePlayer();
        }
        return mFragmentView;
    }

    private void registerFeedbackClick(View mFragmentView, int... ids) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every preset and write button needs a logged-in user. Otherwise the host's login
                // sheet opens and nothing else happens.
                if (!UserAuth.isLogin()) {
                    openLoginSheet(true);
                    return;
                }
                // A tag of "0" marks a preset reply whose own text is posted at once. Any other
                // tag opens the free text box. A preset reply does nothing until mVideoExtension
                // has loaded.
                if (v.getTag().toString().equalsIgnoreCase("0")) {
                    // A view tagged "0" must be a TextView, because its visible label is sent as
                    // the comment text.
                    createFeedback(((TextView) v).getText().toString());
                } else
                    toggleFeedbackUi(true);
            }
        };
        for (int x = 0; x < ids.length; x++) {
            // One shared listener instance is attached to every id.
            mFragmentView.findViewById(ids[x]).setOnClickListener(clickListener);
        }
    }

    private void registerClick(View... views) {
        for (View v : views)
            v.setOnClickListener(this);
    }

    public void showAlert(String message) {
        // The hide is posted 2000 ms later on the calling thread's Looper, so the caller must be
        // on a thread with a Looper, such as the UI thread. Each call posts its own hide.
        mAlertView.setText(message);
        mAlertView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAlertView.setVisibility(View.GONE);
            }
        }, 2000);
    }

    public void onOverflowClicked(View v) {
        ViewUtils.showPopMenu(getActivity(), v, new String[]{"Move to draft", "Delete"}, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
    }

    /**
     * Casts the host directly, so the fragment must be hosted by ActivityMultiVideoDetails.
     */
    private void openLoginSheet(boolean visible) {
        ((ActivityMultiVideoDetails) getActivity()).openLoginSheet(visible);
    }

    private void toggleFeedbackUi(boolean isVisible) {
        if (isVisible) {
            // Opening clears any earlier text, swaps the bottom bar for the text box and shows the
            // dim background.
            feedbackTextBox.setText("");
            layoutBottom.setVisibility(View.GONE);
            layoutFeedbackTextBox.setVisibility(View.VISIBLE);
            backgroundBg.setVisibility(View.VISIBLE);
            // The keyboard is requested 200 ms after the box is made visible, not at the same
            // moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.show(feedbackTextBox);
                }
            }, 200);
        } else {
            layoutFeedbackTextBox.setVisibility(View.GONE);
            backgroundBg.setVisibility(View.GONE);
            // If the comment list is still open, the bottom bar stays hidden, so the list and the
            // bar are never shown together.
            layoutBottom.setVisibility(mFeedbackListingLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            KeyboardUtil.hide(feedbackTextBox);
        }
    }

    private void toggleFeedbackListingUi(boolean visible) {
        if (visible) {
            // The listing panel and the bottom bar swap places. The dim background is shared with
            // the text box, so closing the list hides it even when the box is open.
            layoutBottom.setVisibility(View.GONE);
            mFeedbackListingLayout.setVisibility(View.VISIBLE);
            backgroundBg.setVisibility(View.VISIBLE);
        } else {
            backgroundBg.setVisibility(View.GONE);
            mFeedbackListingLayout.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The comment is appended to the local list before the request. The whole extension is then
     * sent, and on success it is replaced by the server copy. On error the new entry is taken out
     * again. Nothing is sent until mVideoExtension has loaded.
     */
    private void createFeedback(String feedback) {
        if (ObjectUtils.isNull(mVideoExtension)) return;
        RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_COMMENTED_CLICKED[0], AmplitudeEvents.EVENT_COMMENTED_CLICKED[1]);
        final CommentsModel mFeedbackModel = new CommentsModel();
        mFeedbackModel.setCommentText(feedback);
        mFeedbackModel.setCreatedDate(TimeUtils.getCurrentUtcTime());
        mFeedbackModel.setFeedId(mVideoExtension.getVideoId());
        mFeedbackModel.setUserId(UserAuth.getUserId());
        mFeedbackModel.setUserImage(UserAuth.getImageUrl());
        mFeedbackModel.setUserName(UserAuth.getName());
        // The entry is added before the request, so the extension sent below already contains it.
        mVideoExtension.getComments().add(mFeedbackModel);
        // Closing the box also clears its focus and hides the keyboard through KeyboardUtil.hide.
        toggleFeedbackUi(false);
        ApiCall<VideoExtensionModel> mVideoExtApiCall = new ApiCall<>(new IApiResult<VideoExtensionModel>() {
            @Override
            public void onResult(VideoExtensionModel data, String errorMsg) {
                // The preset hints are hidden on both success and error.
                layoutFeedbackHints.setVisibility(View.GONE);
                if (!ObjectUtils.isNull(errorMsg)) {
                    // Takes out the very object added above, so the local list matches its state
                    // before the attempt.
                    mVideoExtension.getComments().remove(mFeedbackModel);
                    ViewUtils.showToast(errorMsg);
                    return;
                }
                showAlert(getString(R.string.sent));
                // The server copy replaces the local one. updateData stores it again and rebuilds
                // the list adapter from it.
                mVideoExtension = data;
                updateData(mVideoExtension);
            }
        });
        mVideoExtApiCall.updateOrCreateVideoExt("comment", mVideoExtension);
    }

    private void updateViewCount(String videoId) {
        // Only errors matter here: they become a toast, and a successful reply is ignored.
        ApiCall<String> apiCall = new ApiCall<>(new IApiResult<String>() {
            @Override
            public void onResult(String data, String errorMsg) {
                if (!ObjectUtils.isNull(errorMsg)) {
                    ViewUtils.showToast(errorMsg);
                    return;
                }
            }
        });
        apiCall.putVideoViewedCount(videoId);
    }

    private void updateBasicContent(VideoServerModel mFeedDetailModel) {
        if (ObjectUtils.isNull(mFeedDetailModel)) {
            return;
        }
        // The requests start before the field is assigned, and updateContent reads the owner id
        // from this.mFeedDetailModel. From onCreateView the two are already the same object.
        updateContent(mFeedDetailModel.getId());
        this.mFeedDetailModel = mFeedDetailModel;
        // The id is shown as a placeholder until getUserById answers. Any text before the first
        // '@' is kept, so "ann@host" shows "ann", and an id without '@' is shown as it is.
        String userEmail = this.mFeedDetailModel.getUserId();
        if (userEmail.contains("@"))
            userEmail = userEmail.split("@")[0];
        mUserNameTextView.setText(userEmail);
        mPostNameTextView.setText(this.mFeedDetailModel.getVideoTitle());
        // The player is built here as soon as the text is in place.
        initializePlayer();
    }

    private void updateContent(String id) {
        // The extension and the owner profile are fetched independently. Each reply updates only
        // its own views, so their order does not matter.
        ApiCall<VideoExtensionModel> mVideoExtApiCall = new ApiCall<>(new IApiResult<VideoExtensionModel>() {
            @Override
            public void onResult(VideoExtensionModel data, String errorMsg) {
                if (!ObjectUtils.isNull(errorMsg)) {
                    ViewUtils.showToast(errorMsg);
                    return;
                }
                updateData(data);
            }
        });
        mVideoExtApiCall.getFeedByExtensionById(id);
        ApiCall<LoginModel.Enjoyer> mApiCall = new ApiCall<>(new IApiResult<LoginModel.Enjoyer>() {
            @Override
            public void onResult(LoginModel.Enjoyer data, String errorMsg) {
                if (!ObjectUtils.isNull(errorMsg)) {
                    ViewUtils.showToast(errorMsg);
                    return;
                }
                updateUserData(data);
            }
        });
        // Reads the owner id from the field, not from the id parameter.
        mApiCall.getUserById(mFeedDetailModel.getUserId());
    }

    private void updateUserData(LoginModel.Enjoyer data) {
        // Replaces the placeholder set in updateBasicContent with the first and last name joined
        // by one space.
        mUserNameTextView.setText(data.getFirstName() + " " + data.getLastName());
    }

    @SuppressLint("StringFormatMatches")
    private void updateData(VideoExtensionModel mVideoExtension) {
        if (ObjectUtils.isNull(mVideoExtension))
            return;
        // Stored so that later like and comment actions start from the newest copy.
        this.mVideoExtension = mVideoExtension;
        // The like count is updated only when a likes list is present. The comments list is read
        // without a check and must be non-null.
        if (mVideoExtension.getLikes() != null)
            mLikeCountTextView.setText(String.valueOf(mVideoExtension.getLikes().size()));
        if (mVideoExtension.isLikeByMe()) {
            mLikeImageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.red_000), android.graphics.PorterDuff.Mode.SRC_IN);
        } else
            mLikeImageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
        mCommentTextView.setText(String.valueOf(mVideoExtension.getComments().size()));
        // The comments_count string receives the comment count as its only format argument.
        mFeedbackListingCounting.setText(String.format(getString(R.string.comments_count), mVideoExtension.getComments().size()));
        mFeedbackListingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // A new layout manager and adapter are set on every update. The adapter receives this
        // fragment as its click listener.
        mFeedbackListingRecyclerView.setAdapter(new AdapterComments(FragmentVideos.this, this.mVideoExtension.getComments()));
        LinearLayoutManager lm = (LinearLayoutManager) mFeedbackListingRecyclerView.getLayoutManager();
        // Stacking from the end shows the last entries first. createFeedback appends new comments
        // at the end, so a just-sent comment is in view.
        lm.setStackFromEnd(true);
    }

    public void onFeedbackClosed(View view) {
        toggleFeedbackListingUi(false);
    }

    @Override
    public void onClick(View view) {
        // The checks run in order. Back, the text box and the name clicks work before any data
        // arrives, and every branch after the next guard needs mVideoExtension.
        if (mBackImageView == view) {
            onBackPressed();
            return;
        }
        // The text box is registered only so that taps on it are consumed here and do nothing.
        if (layoutFeedbackTextBox == view)
            return;
        if (mUserNameTextView == view || mPostNameTextView == view) {
            // Both the owner name and the post title open the owner's profile.
            ActivityOtherProfile.openActivity(getActivity(), mFeedDetailModel.getUserId());
            return;
        }
        if (ObjectUtils.isNull(mVideoExtension)) {
            ViewUtils.showToast("Please wait!");
            return;
        }
        if (mDownloadLayout == view) {
            // Without the storage permission the system asks the user, and the download waits for
            // onRequestPermissionsResult. With the permission it starts at once.
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_EXT_STORAGE);
            } else {
                downloadFile();
            }
            return;
        }
        if (mOverflowImageView == view) {
            onOverflowClicked(view);
            return;
        }
        if (mFeedbackClose == view) {
            onFeedbackClosed(view);
            return;
        }
        if (sendFeedbackButton == view) {
            if (UserAuth.isLogin()) {
                String s = feedbackTextBox.getText().toString();
                // Text that is blank after trimming is not sent. Non-blank text is sent as typed,
                // untrimmed.
                if (s.trim().isEmpty()) return;
                createFeedback(s);
            } else
                openLoginSheet(true);
            return;
        }
        if (backgroundBg == view) {
            // A tap on the dim background closes both panels, whichever of them is open.
            toggleFeedbackListingUi(false);
            toggleFeedbackUi(false);
            return;
        }
        // Share, comments and like also need the video model.
        if (ObjectUtils.isNull(mFeedDetailModel)) {
            ViewUtils.showToast("Please wait, loading!!");
            return;
        }
        if (mShareLayout == view) {
            // The share dialog needs the host's callback manager, so this cast also requires
            // ActivityMultiVideoDetails.
            new DialogVideoShare(mFeedDetailModel, ((ActivityMultiVideoDetails) getActivity()).getCallbackManager(), null, false).show(getActivity());
            return;
        }
        if (mCommentLinearLayout == view) {
            toggleFeedbackListingUi(true);
            return;
        }
        if (mHeartLinearLayout == view) {
            // The event is logged on every tap, even when the user is not logged in or owns the
            // video.
            RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_LIKE_CLICKED[0], AmplitudeEvents.EVENT_LIKE_CLICKED[1]);

            if (UserAuth.isLogin()) {
                // Owners cannot like their own video. The ids are compared ignoring case.
                // Nothing to like until the extension has loaded.
                if (ObjectUtils.isNull(mVideoExtension)) return;
                if (!UserAuth.getUserId().equalsIgnoreCase(mFeedDetailModel.getUserId())) {
                    // The like area stays disabled while the request runs, so a second tap cannot
                    // send a second toggle. Either outcome enables it again.
                    ViewUtils.setEnableState(view, false);
                    // The toggle is applied locally first. On error it is toggled back.
                    mVideoExtension.toggleIsLikeByMe();
                    ApiCall<VideoExtensionModel> mVideoExtApiCall = new ApiCall<>(new IApiResult<VideoExtensionModel>() {
                        @Override
                        public void onResult(VideoExtensionModel data, String errorMsg) {
                            ViewUtils.setEnableState(view, true);
                            if (!ObjectUtils.isNull(errorMsg)) {
                                mVideoExtension.toggleIsLikeByMe();
                                ViewUtils.showToast(errorMsg);
                                return;
                            }
                            // The heart animation plays only when the video is now liked. Any
                            // exception from the heart view is printed and does not stop
                            // updateData.
                            try {
                                if (mVideoExtension.isLikeByMe())
                                    mHeartsView.addHeart(Color.parseColor("#F91414"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            updateData(data);
                        }
                    });
                    // Sends the whole extension with its toggled like state under the "like"
                    // action.
                    mVideoExtApiCall.updateOrCreateVideoExt("like", mVideoExtension);
                } else
                    ViewUtils.showToast("You can not like your own rap!");
            } else {
                openLoginSheet(true);
            }
            return;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current permission instead of grantResults, so any permission result triggers
        // the download if writing to storage is now granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadFile();
        }
    }

    private void downloadFile() {
        // Passes the title, the download URL and the title plus ".mp4" as the file name, so a
        // title of "Flow" gives "Flow.mp4".
        RaplyUtils.downloadFile(mFeedDetailModel.getVideoTitle(), mFeedDetailModel.getDownloadUrl(), mFeedDetailModel.getVideoTitle() + ".mp4");
        ViewUtils.showToast(getString(R.string.downloading_started));
    }

    private void onBackPressed() {
        // The dim background counts as any open panel: if it is showing, back closes both panels.
        // Otherwise the host activity finishes.
        if (backgroundBg.getVisibility() == View.VISIBLE) {
            toggleFeedbackUi(false);
            toggleFeedbackListingUi(false);
        } else
            getActivity().finish();
    }

    private void share() {
        String sharableUrl = String.format("http://stream.example/?data=%s&watermark=1", mFeedDetailModel.getVideoPrefix());
        SystemIntents.share(getActivity(), String.format(getString(R.string.video_sharing_text), mFeedDetailModel.getUserId().split("@")[0], sharableUrl), "text/plain", Uri.parse(sharableUrl), 1);
    }

    /**
     * The release happens here only above API 23, matching the condition in onCreateView;
     * onStart builds the player again.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Release here and rebuild in onStart mirror the API 23 split used in onCreateView.
        if (Util.SDK_INT > 23)
            releasePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The rebuild needs the view, because initializePlayer uses mVideoView, and the model,
        // because play reads its URL.
        if (Util.SDK_INT > 23 && mExoPlayer == null && getView() != null && !ObjectUtils.isNull(mFeedDetailModel))
            initializePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs at every API level. releasePlayer does nothing when the player is already gone.
        releasePlayer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsPlayable = isVisibleToUser;
        if (getView() != null) {
            if (mIsPlayable) {
                if (mExoPlayer != null) {
                    // Becoming visible always restarts the video from the beginning of the current
                    // item.
                    mExoPlayer.seekTo(0);
                    mExoPlayer.setPlayWhenReady(mIsPlayable);
                }
            } else {
                // A hidden page closes the text box and its keyboard, then pauses playback.
                toggleFeedbackUi(false);
                if (mExoPlayer != null)
                    mExoPlayer.setPlayWhenReady(mIsPlayable);
            }
        }
    }

    @Override
    public void onClicked(int position, RecyclerView.ViewHolder holder, CommentsModel item) {
        // Opens the profile of the commenter on the tapped row.
        ActivityOtherProfile.openActivity(getActivity(), item.getUserId());
    }

    private void releasePlayer() {
        if (mExoPlayer != null) {
            // Position and window are saved before release so that the next initializePlayer can
            // seek back to them.
            playbackPosition = mExoPlayer.getCurrentPosition();
            currentWindow = mExoPlayer.getCurrentWindowIndex();
            mExoPlayer.release();
            // Setting the field to null is what tells onStart and initializePlayer to build a new
            // player.
            mExoPlayer = null;
        }
    }

    private void play() {
        if (mFeedDetailModel == null)
            return;
        try {
            Uri uri = Uri.parse(mFeedDetailModel.getVideoUrl());
            MediaSource mediaSource = buildMediaSource(uri);
            // Calls ExoPlayer's prepare(source, resetPosition, resetState) with resetPosition true
            // and resetState false. Parse or build errors are printed and shown as a toast.
            mExoPlayer.prepare(mediaSource, true, false);
        } catch (Exception e) {
            e.printStackTrace();
            ViewUtils.showToast(e.getLocalizedMessage());
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The factory comes from the application, fed with the shared bandwidth meter. The source
        // is always treated as HLS.
        mediaDataSourceFactory = ((RaplyApp) getActivity().getApplication()).buildDataSourceFactory(BANDWIDTH_METER);
        // The HLS playlist parser is wrapped so that playlists are filtered by the stream keys
        // that the download tracker has recorded for this URI.
        return new HlsMediaSource.Factory(mediaDataSourceFactory)
                .setPlaylistParser(
                        new FilteringManifestParser<>(
                                new HlsPlaylistParser(),
                                getOfflineStreamKeys(uri)))
                .createMediaSource(uri);
    }

    private List<?> getOfflineStreamKeys(Uri uri) {
        // Also relies on the application being a RaplyApp, like buildMediaSource.
        return ((RaplyApp) getActivity().getApplication()).getDownloadTracker().getOfflineStreamKeys(uri);
    }

    private void initializePlayer() {
        // A player is built only when none exists. Every later step runs on each call, so a
        // repeated call binds, seeks and prepares the existing player again.
        if (ObjectUtils.isNull(mExoPlayer)) {
            TrackSelection.Factory mTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            mExoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getActivity()),
                    new DefaultTrackSelector(mTrackSelectionFactory), new DefaultLoadControl());
        }
        // Zoom mode fills the view and crops the video to keep its aspect ratio.
        mVideoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        mVideoView.setPlayer(mExoPlayer);
        mExoPlayer.setPlayWhenReady(mIsPlayable);
        mExoPlayer.seekTo(currentWindow, playbackPosition);
        // REPEAT_MODE_ALL makes playback loop without end.
        mExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        play();
    }

    public void updateLike() {
        // Runs the like branch of onClick, so the same login, ownership and loading checks apply.
        mHeartLinearLayout.performClick();
    }

    public void tutorialVisibility(int tutorialVisibility) {
        // Does nothing before view binding, while the field is still null.
        if (ObjectUtils.isNull(mSwipeTutorial))
            return;
        mSwipeTutorial.setVisibility(tutorialVisibility);
    }

    public boolean isConsumeBackButton() {
        // Returns true only when the comment list was open, after closing both panels. False
        // leaves the back press to the caller.
        if (mFeedbackListingLayout.getVisibility() == View.VISIBLE) {
            toggleFeedbackListingUi(false);
            toggleFeedbackUi(false);
            return true;
        } else
            return false;
    }
}
