/*
 * Plays one video full screen and lets the viewer like it and read or post comments on it. The
 * video arrives either as JSON in the launching intent or, for a deep link, by id through an API
 * call. Either way updateBasicContent stores it in mFeedDetailModel and starts fetching its likes
 * and comments into mVideoExtension, which updateData renders. The ExoPlayer instance is created
 * and released with the lifecycle, and the position, window and play state are kept in fields so
 * playback resumes where it stopped. Liking and commenting need a login, otherwise a login
 * fragment opens in a bottom sheet; both change mVideoExtension before the request and undo the
 * change on error.
 */
package sa.ch.raply;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import sa.talrolor.base.component.BaseSimpleActivity;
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
import sa.ch.raply.adapter.AdapterComments;
import sa.ch.raply.fragments.FragmentLogin;
import sa.ch.raply.interfaces.ILoginFragmentCallBack;
import sa.ch.raply.utils.AmplitudeEvents;
import sa.ch.raply.utils.ApiCall;
import sa.ch.raply.utils.RaplyUtils;

//Activity to show full screen video
public class ActivityFeedDetail extends BaseSimpleActivity implements ILoginFragmentCallBack, OnRecyclerItemClicked<CommentsModel> {

    /**
     * Intent key under which openActivity stores the video extension id next to the model JSON.
     */
    private static final String ID_IK = "ID_IK";

    //intent key holding the video model json
    private static final String MODEL_IK = "MODEL_IK";

    /**
     * Query parameter read from a deep-link URI to get the id of the video to load.
     */
    private static final String QUERY_VIDEO_ID = "videoId";
    /**
     * Request code checked in onActivityResult; only results carrying this code and RESULT_OK
     * replace the extension data.
     */
    private static final int REQUEST_COMMENTS = 12;

    /**
     * One meter shared by track selection in initializePlayer and the data source factory in
     * buildMediaSource, so both work from the same bandwidth estimate.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    //bottom sheet for login
    private BottomSheetBehavior sheetBehavior;

    /**
     * Likes and comments of the shown video, with the current user's like state; null until the
     * extension call returns, and replaced by every successful server response through updateData.
     */
    private VideoExtensionModel mVideoExtension;

    /**
     * Set when the activity was started by an ACTION_VIEW intent; it makes updateBasicContent
     * start playback itself and makes back open the feeds screen.
     */
    private boolean mIsDeepLink;

    /**
     * Login fragment placed into the bottom sheet by configBottomSheet; it is created only when
     * this field is still null.
     */
    private FragmentLogin mFragmentLogin;


    //full screen immersive mode
    private void hideSystemUi() {
        // Translucent navigation plus the layout flags let the video draw under the system bars;
        // IMMERSIVE_STICKY brings the bars back only briefly after a swipe from the edge.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    //text view used as a short lived alert
    @BindView(R.id.alert_view)
    TextView mAlertView;

    /**
     * Shows the message in the overlay text view and hides it again 2000 ms later, using a Handler
     * on the calling thread's looper.
     */
    public void showAlert(String message) {
        mAlertView.setText(message);
        mAlertView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAlertView.setVisibility(View.GONE);
            }
        }, 2000);
    }

    //video feed model being shown
    private VideoServerModel mFeedDetailModel;

    //like count text view
    private TextView mLikeCountTextView;

    //like image view
    private ImageView mLikeImageView;

    //video player view
    private PlayerView mVideoView;

    //root layout of feed detail
    @BindView(R.id.feed_detail_layout)
    View feedDetailLayout;

    public void onOverflowClicked(View view) {
        final String[] arr = new String[2];
        arr[0] = "Move to draft";
        arr[1] = "Delete";
        ViewUtils.showPopMenu(this, view, arr, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
    }


    @BindView(R.id.send_feedback)
    ImageView sendFeedbackButton;

    /**
     * Posting feedback needs a login; without one the login sheet opens and nothing else happens.
     */
    public void onFeedbackClicked(View view) {
        if (!UserAuth.isLogin()) {
            openLoginSheet(true);
            return;
        }
        // A view tagged "0" is a ready-made hint whose own text is posted as the comment right
        // away; any other tag opens the free-text box instead.
        if (view.getTag().toString().equalsIgnoreCase("0")) {
            createFeedback(((TextView) view).getText().toString());
        } else {
            toggleFeedbackUi(true);
        }
    }

    //feedback ui layout
    @BindView(R.id.feedbacks_layout)
    LinearLayout layoutFeedbackHints;

    //bottom layout holding comment, likes etc
    @BindView(R.id.bottom_layout)
    LinearLayout layoutBottom;

    //feedback textbox layout
    @BindView(R.id.feedback_textbox_layout)
    LinearLayout layoutFeedbackTextBox;

    //edit text box to enter comment
    @BindView(R.id.feedback_edittext)
    EditText feedbackTextBox;


    //setting/hiding layout from screen
    private void toggleFeedbackUi(boolean isOpen) {
        // Opening clears old text, swaps the bottom bar for the text box and shows the dark
        // backdrop, then shows the keyboard 200 ms later so the box is already visible when it
        // takes focus.
        if (isOpen) {
            feedbackTextBox.setText("");
            layoutBottom.setVisibility(View.GONE);
            layoutFeedbackTextBox.setVisibility(View.VISIBLE);
            backgroundBg.setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.show(feedbackTextBox);
                }
            }, 200);
        } else {
            layoutFeedbackTextBox.setVisibility(View.GONE);
            backgroundBg.setVisibility(View.GONE);
            // The bottom bar comes back only if the comment list is closed; with the list open it
            // stays hidden so the two do not overlap.
            layoutBottom.setVisibility(mFeedbackListingLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            KeyboardUtil.hide(feedbackTextBox);
        }
    }


    //feedback listing layout holding comments list
    @BindView(R.id.feedback_listing_layout)
    View mFeedbackListingLayout;

    //feedback/comments counting text view
    @BindView(R.id.feed_count)
    TextView mFeedbackListingCounting;

    //feedback recycler view to show comments list
    @BindView(R.id.feeds_recycler_view)
    RecyclerView mFeedbackListingRecyclerView;

    /**
     * The comment list and the bottom bar are shown in turn: opening one hides the other.
     */
    private void toggleFeedbackListingUi(boolean isOpen) {
        if (isOpen) {
            layoutBottom.setVisibility(View.GONE);
            mFeedbackListingLayout.setVisibility(View.VISIBLE);
        } else {
            mFeedbackListingLayout.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until mVideoExtension has loaded. The new comment is stamped with the current UTC time and the
     * logged-in user's id, name and image.
     */
    private void createFeedback(String feedback) {
        if (ObjectUtils.isNull(mVideoExtension)) return;
        final CommentsModel obj = new CommentsModel();
        obj.setCommentText(feedback);
        obj.setCreatedDate(TimeUtils.getCurrentUtcTime());
        obj.setFeedId(mVideoExtension.getVideoId());
        obj.setUserId(UserAuth.getUserId());
        obj.setUserImage(UserAuth.getImageUrl());
        obj.setUserName(UserAuth.getName());

        // Appended to the local list before the request, so the extension sent to the server
        // already holds the new comment. On error it is taken out again.
        mVideoExtension.getComments().add(obj);

        //switch layout
        toggleFeedbackUi(false);

        //do network call
        new ApiCall<VideoExtensionModel>(new IApiResult<VideoExtensionModel>() {
            @Override
            public void onResult(VideoExtensionModel data, String error) {
                // The hint row is hidden once any reply comes back, whether the post worked or
                // failed.
                layoutFeedbackHints.setVisibility(View.GONE);
                if (!ObjectUtils.isNull(error)) {
                    mVideoExtension.getComments().remove(obj);
                    ViewUtils.showToast(error);
                    return;
                }
                showAlert(getString(R.string.sent));
                // The server's copy replaces the local one, so counts and list come from the
                // response and not from the optimistic add.
                mVideoExtension = data;
                updateData(mVideoExtension);
            }
        }).updateOrCreateVideoExt("comment", mVideoExtension);
    }


    //help in media source creation
    private DataSource.Factory mediaDataSourceFactory;

    //simple player to play video in app
    private SimpleExoPlayer mExoPlayer;

    //help during exo player paused/ resumed
    private boolean playWhenReady = true;
    /**
     * Window index and position are saved by releasePlayer and used by initializePlayer to seek
     * back, so a stop and restart resume where playback was.
     */
    private int currentWindow = 0;
    private long playbackPosition = 0;

    //release all player object
    private void releasePlayer() {
        if (mExoPlayer != null) {
            // These three values must be read before release(), because the player cannot be
            // queried afterwards.
            playbackPosition = mExoPlayer.getCurrentPosition();
            currentWindow = mExoPlayer.getCurrentWindowIndex();
            playWhenReady = mExoPlayer.getPlayWhenReady();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    //prepare the video in player to play
    private void play() {
        // For a deep link the model is still loading when the player is first set up; play is
        // called again from updateBasicContent once it arrives.
        if (mFeedDetailModel == null) return;
        try {
            Uri mp4VideoUri = Uri.parse(mFeedDetailModel.getVideoUrl());
            MediaSource videoSource = buildMediaSource(mp4VideoUri);
            // Both flags false keep the position and state set by seekTo in initializePlayer,
            // instead of restarting from the beginning.
            mExoPlayer.prepare(videoSource, false, false);
        } catch (Exception e) {
            e.printStackTrace();
            ViewUtils.showToast(e.getLocalizedMessage());
        }
    }

    //method to build source to be added in exo player
    private MediaSource buildMediaSource(Uri uri) {
        // The URL is treated as an HLS playlist, using the application's data source factory with
        // the shared bandwidth meter.
        mediaDataSourceFactory = ((RaplyApp) getApplication()).buildDataSourceFactory(BANDWIDTH_METER);
        return new HlsMediaSource.Factory(mediaDataSourceFactory)
                .setPlaylistParser(
                        new FilteringManifestParser<>(
                                new HlsPlaylistParser(), getOfflineStreamKeys(uri)))
                .createMediaSource(uri);
    }

    /**
     * Stream keys of any downloaded copy of this URI, looked up through the application's download
     * tracker; the playlist parser uses them to limit the streams it reads.
     */
    private List<StreamKey> getOfflineStreamKeys(Uri uri) {
        return ((RaplyApp) getApplication()).getDownloadTracker().getOfflineStreamKeys(uri);
    }


    //btn to back from activity
    private View mBackImageView;

    //linear layout for comment
    private LinearLayout mCommentLinearLayout;

    //textView for comment count
    private TextView mCommentTextView;

    //Linear layout for like feature
    private LinearLayout mHeartLinearLayout;

    //Linear layout for share
    private View mShareLayout;

    //text view display post name
    private TextView mPostNameTextView;

    //text view for user name
    private TextView mUserNameTextView;

    @BindView(R.id.bottom_sheet)
    FrameLayout layoutBottomSheet;

    //dark background above bottom sheet
    @BindView(R.id.bg_black)
    ImageView backgroundBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the window has its full-screen flags before any content is
        // laid out.
        hideSystemUi();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Logs an analytics event with the name and value pair held in the two-element constant.
        RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_FEED_DETAIL_VIEW[0], AmplitudeEvents.EVENT_FEED_DETAIL_VIEW[1]);
        // Fills the @BindView fields; configBottomSheet and the listeners below use them, so this
        // bind must come first.
        ButterKnife.bind(this);

        mUserNameTextView = findViewById(R.id.user_name);
        mShareLayout = findViewById(R.id.share_layout);

        mCommentTextView = findViewById(R.id.comment_counttextview);
        mBackImageView = findViewById(R.id.cross_icon);
        mLikeCountTextView = findViewById(R.id.like_count);
        mLikeImageView = findViewById(R.id.like_imgview);
        mVideoView = findViewById(R.id.video_view);
        mPostNameTextView = findViewById(R.id.post_name);
        mHeartLinearLayout = findViewById(R.id.likes_layout);
        mCommentLinearLayout = findViewById(R.id.comments_layout);


        configBottomSheet();

        // These four views are the ones onClick compares against.
        registerClick(mShareLayout, mBackImageView,
                mCommentLinearLayout, mHeartLinearLayout);


        //add listener on textbox to change color of send button
        feedbackTextBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an exactly empty text greys the send button; any other text, spaces
                // included, turns it red.
                if (s.toString().equalsIgnoreCase("")) {
                    sendFeedbackButton.setColorFilter(Color.parseColor("#CCCCCC"),
                            PorterDuff.Mode.SRC_IN);
                } else {

                    sendFeedbackButton.setColorFilter(ContextCompat.getColor(ActivityFeedDetail.this, R.color.red_000),
                            PorterDuff.Mode.SRC_IN);
                }
            }
        });

        sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text is ignored, but a non-blank text is sent untrimmed.
                if (feedbackTextBox.getText().toString().trim().isEmpty()) return;
                createFeedback(feedbackTextBox.getText().toString());

            }
        });

        // Tapping the dark backdrop closes the text box and hides the keyboard.
        backgroundBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFeedbackUi(false);
            }
        });


        // A deep link carries only the video id, so the video is fetched from the server;
        // otherwise the full model comes as JSON from openActivity.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            String videoId = uri.getQueryParameter(QUERY_VIDEO_ID);

            //update view count
            updateViewCount(videoId);
            callBasicDataApi(videoId);
            mIsDeepLink = true;
        } else {
            // Parses the JSON written by openActivity under MODEL_IK back into the video model.
            VideoServerModel serverModel = InjectUtils.getGsonObj()
                    .fromJson(getIntent().getStringExtra(MODEL_IK), VideoServerModel.class);

            //update view count
            updateViewCount(serverModel.getId());
            updateBasicContent(serverModel);
        }
    }

    /**
     * Reports one view of the video to the server; the reply is not used to change the screen.
     */
    private void updateViewCount(String videoId) {
        new ApiCall<String>(new IApiResult<String>() {
            @Override
            public void onResult(String data, String error) {
                if (!ObjectUtils.isNull(error)) {
                    return;
                }
            }
        }).putVideoViewedCount(videoId);
    }

    /**
     * Loads the video for a deep link; on an error nothing is shown and the screen keeps waiting.
     */
    private void callBasicDataApi(String videoId) {
        new ApiCall<VideoServerModel>(new IApiResult<VideoServerModel>() {
            @Override
            public void onResult(VideoServerModel data, String error) {
                if (!ObjectUtils.isNull(error)) {
                    return;
                }
                updateBasicContent(data);
            }
        }).getVideoById(videoId);
    }

    /**
     * Starts the likes and comments request first, then stores the model that play and the click
     * handlers depend on.
     */
    private void updateBasicContent(VideoServerModel serverModel) {
        if (ObjectUtils.isNull(serverModel)) return;
        updateContent(serverModel.getId());
        mFeedDetailModel = serverModel;
        // Shows the part of the user id before the first '@': "user@host" gives "user", and an id
        // with no '@' is shown whole.
        mUserNameTextView.setText(mFeedDetailModel.getUserId().split("@")[0]);
        mPostNameTextView.setText(mFeedDetailModel.getVideoTitle());
        // In the intent case the model is set in onCreate, before onStart and onResume call
        // initializePlayer, which then plays it; only the deep-link case, which arrives later,
        // must start playback here.
        if (mIsDeepLink) {
            play();
        }
    }

    private void initializePlayer() {

        // The player is built only once and reused; the rest runs on every call so the view and
        // the saved state are applied again.
        if (ObjectUtils.isNull(mExoPlayer)) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            mExoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this),
                    new DefaultTrackSelector(videoTrackSelectionFactory), new DefaultLoadControl());
        }

        // ZOOM fills the whole view and crops whatever does not match its aspect ratio.
        mVideoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        mVideoView.setPlayer(mExoPlayer);
        mExoPlayer.setPlayWhenReady(playWhenReady);
        mExoPlayer.seekTo(currentWindow, playbackPosition);
        // The video loops without end.
        mExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        play();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the OK result and the request code must match; data must then hold the extension
        // JSON under "FEED_EXT_IK".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_COMMENTS) {
                mVideoExtension = InjectUtils.getGsonObj().
                        fromJson(data.getStringExtra("FEED_EXT_IK"), VideoExtensionModel.class);
                updateData(mVideoExtension);
            }
        }
    }

    /**
     * Fetches the likes and comments for a video id; errors are dropped and the counts keep their
     * old values.
     */
    private void updateContent(final String id) {
        new ApiCall<VideoExtensionModel>(new IApiResult<VideoExtensionModel>() {
            @Override
            public void onResult(VideoExtensionModel data, String error) {
                if (!ObjectUtils.isNull(error)) {
                    return;
                }
                updateData(data);
            }
        }).getFeedByExtensionById(id);
    }

    /**
     * Renders the like count, the heart colour (red when liked by the current user, white
     * otherwise), the comment count and the comment list.
     */
    private void updateData(VideoExtensionModel model) {
        mVideoExtension = model;
        mLikeCountTextView.setText(String.valueOf(
                mVideoExtension.getLikes().size()));
        if (mVideoExtension.isLikeByMe()) {
            mLikeImageView.setColorFilter(ContextCompat.getColor(this, R.color.red_000),
                    PorterDuff.Mode.SRC_IN);
        } else {

            mLikeImageView.setColorFilter(ContextCompat.getColor(this, R.color.white),
                    PorterDuff.Mode.SRC_IN);
        }
        mCommentTextView.setText(String.valueOf(
                mVideoExtension.getComments().size()));

        // The comments_count string is formatted with the comment count, for example 3 comments
        // gives that string with 3 filled in.
        mFeedbackListingCounting.setText(String.format(getString(R.string.comments_count), mVideoExtension.getComments().size()));
        mFeedbackListingRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A fresh adapter is set on every call, so the list always shows the current comments of
        // mVideoExtension.
        mFeedbackListingRecyclerView.setAdapter(new AdapterComments(this, mVideoExtension.getComments()));
    }

    @Override
    protected String getActivityName() {
        return ActivityFeedDetail.class.getSimpleName();
    }

    /**
     * Starts this screen with the video model sent as JSON, which onCreate turns back into the
     * model.
     */
    public static void openActivity(Activity activity, String videoExtId, VideoServerModel model) {
        Intent mIntent = new Intent(activity, ActivityFeedDetail.class);
        mIntent.putExtra(ID_IK, videoExtId);
        mIntent.putExtra(MODEL_IK, InjectUtils.getGsonObj().
                toJson(model, VideoServerModel.class));
        activity.startActivity(mIntent);
    }


    @Override
    public void onBackPressed() {
        // Closes the comment box first, so the keyboard and backdrop are gone before the screen
        // changes.
        toggleFeedbackUi(false);
        // When opened from a link, back opens the feeds screen in place of the default back
        // handling.
        if (mIsDeepLink) {
            ActivityFeeds.openActivity(this, false);
        } else {
            super.onBackPressed();
        }
    }

    public void onFeedbackClosed(View view) {
        toggleFeedbackListingUi(false);
    }


    @Override
    public void onClick(View view) {
        // Back works even before the video has loaded; every other action below needs
        // mFeedDetailModel.
        if (mBackImageView == view) {
            onBackPressed();
            return;
        }
        if (ObjectUtils.isNull(mFeedDetailModel)) {
            ViewUtils.showToast("Please wait, loading!!");
            return;
        }
        if (mShareLayout == view) {
            share();
            return;
        }
        if (mCommentLinearLayout == view) {
            RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_COMMENTED_CLICKED[0],
                    AmplitudeEvents.EVENT_COMMENTED_CLICKED[1]);
            if (UserAuth.isLogin()) {
                toggleFeedbackListingUi(true);
            } else {
                openLoginSheet(true);
            }
            return;
        }
        if (mHeartLinearLayout == view) {
            RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_LIKE_CLICKED[0],
                    AmplitudeEvents.EVENT_LIKE_CLICKED[1]);
            if (UserAuth.isLogin()) {
                // User ids are compared ignoring case, so a user cannot like a video whose user id
                // differs from theirs only in case.
                if (UserAuth.getUserId().equalsIgnoreCase(mFeedDetailModel.getUserId())) {
                    ViewUtils.showToast("You can not like your own rap!");
                    return;
                }
                // Nothing to like until the extension has loaded.
                if (ObjectUtils.isNull(mVideoExtension)) return;
                // The like button stays disabled until the reply arrives, so a second tap cannot
                // toggle the state again while a request is running.
                ViewUtils.setEnableState(view, false);
                // The like state is flipped before sending, so the server receives the new state;
                // on an error it is flipped back and the old state stays.
                mVideoExtension.toggleIsLikeByMe();
                new ApiCall<VideoExtensionModel>(new IApiResult<VideoExtensionModel>() {
                    @Override
                    public void onResult(VideoExtensionModel data, String error) {
                        ViewUtils.setEnableState(view, true);
                        if (!ObjectUtils.isNull(error)) {
                            mVideoExtension.toggleIsLikeByMe();
                            ViewUtils.showToast(error);
                            return;
                        }
                        updateData(data);
                    }
                }).updateOrCreateVideoExt("like", mVideoExtension);
            } else {
                openLoginSheet(true);
            }
            return;
        }
    }


    private void download() {
        ViewUtils.showToast("Video is saving in your gallery, we will notify you once it is complete!!");
        DownloadVideoService.downloadFile(this, mFeedDetailModel.getDownloadUrl());
    }

    private void share() {
        // The share link carries the video prefix as its data parameter; the text names the
        // uploader by the part of the user id before '@'.
        String shareUrl = String.format("http://stream.video-share.example/?data=%s&watermark=1", mFeedDetailModel.getVideoPrefix());
        String shareBody = String.format(getString(R.string.video_sharing_text), mFeedDetailModel.getUserId().split("@")[0], shareUrl);
        SystemIntents.share(this, shareBody, "text/plain", Uri.parse(shareUrl), 1);
    }


    @Override
    public void onStart() {
        super.onStart();
        // From API 24 an activity can be visible but paused in multi-window mode, so the player
        // lives from onStart to onStop; on older versions it lives from onResume to onPause.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 24 and above onStart has usually built the player already; this also builds it if
        // it is still null when the activity resumes.
        if (Util.SDK_INT <= 23 || mExoPlayer == null) {
            initializePlayer();
        }
    }

    //bottom sheet config
    private void configBottomSheet() {
        //init the bottom sheet behavior
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The fragment is created once and placed into the bottom sheet container.
        if (ObjectUtils.isNull(mFragmentLogin))
            mFragmentLogin = FragmentLogin.newInstance(this);
        // Committing with possible state loss allows the transaction even after the activity state
        // has been saved.
        getSupportFragmentManager().
                beginTransaction()
                .replace(R.id.bottom_sheet, mFragmentLogin)
                .commitAllowingStateLoss();
    }

    //open or close login sheet
    private void openLoginSheet(boolean isOpen) {
        // The fragment opens or closes the sheet through the behavior taken from the bottom sheet
        // layout.
        mFragmentLogin.open(sheetBehavior, isOpen);
    }

    //login callback
    @Override
    public void onLoginComplete(LoginModel loginModel) {
        dismissSheet();
    }

    @Override
    public void dismissSheet() {
        openLoginSheet(false);
    }

    @Override
    public void onClicked(int pos, RecyclerView.ViewHolder holder, CommentsModel modelToSend) {
    }
}
