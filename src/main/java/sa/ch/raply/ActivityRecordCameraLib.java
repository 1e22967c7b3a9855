/*
 * Drives a screen that records a rap video over a chosen beat and then hands the clip to a preview
 * screen. A record tap first pauses the beat and runs a three-second countdown; when that ends,
 * the beat restarts from the top, the camera records to a temporary file, and a second timer stops
 * the take once the beat's length has run out. When the camera delivers the video, the file is
 * moved under a timestamp prefix. It is then either sent through a splitting step (if a wired
 * headset was plugged in at record start) or wrapped as-is in a VideoConversionModel for
 * ActivityPreview. The beat list comes from an API call, from saved preferences or from a bundled
 * asset. One MediaPlayer is shared by beat previews and recording playback, and it is replaced on
 * every playSound call.
 */
package sa.ch.raply;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Mode;
import com.otaliastudios.cameraview.VideoResult;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import sa.talrolor.base.listeners.IApiResult;
import sa.talrolor.base.utils.AppUtils;
import sa.talrolor.base.utils.AssetsUtils;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.PrefsManager;
import sa.talrolor.base.utils.StringUtils;
import sa.talrolor.base.view.utils.ViewUtils;
import sa.ch.raply.adapter.AdapterSelectBeats;
import sa.ch.raply.model.BeatsObject;
import sa.ch.raply.model.VideoConversionModel;
import sa.ch.raply.utils.AmplitudeEvents;
import sa.ch.raply.utils.ApiCall;
import sa.ch.raply.utils.RaplyUtils;
import sa.ch.raply.views.dialogs.DialogSelectBeats;
import sa.ch.raply.views.listeners.OnSwipeTouchListener;

public class ActivityRecordCameraLib extends AppCompatActivity implements View.OnClickListener {


    private CameraView mCameraLayout;
    private View mStartStopFab;
    /**
     * Request code used when asking for the storage permission; onRequestPermissionsResult does
     * not compare it because only this one request is made.
     */
    private final int CAMERA_REQUEST_PERMISSION = 1;
    /**
     * True from a record tap (countdown included) until the stop path runs; the beat-length timer
     * reads it to decide whether to stop on its own.
     */
    private boolean mIsRecording;
    /**
     * Set just before capture starts, as a file named with the current millis in external storage;
     * onVideoTaken moves it to its final place.
     */
    private File mTempSavedVideoFile;
    private ImageView mCrossImageView;
    private boolean mIsDeepLink;
    private ArrayList<BeatsObject> mBeatList;
    private ImageView mStartStopAudioImageView;
    private TextView mCounterTextView;
    private MediaPlayer mMediaPlayer;
    private TextView mAudioNameTextView;
    private View mHeadphoneLayout;
    /**
     * Captured when recording starts rather than when the screen opens, so plugging in a headset
     * later still chooses the splitting path.
     */
    private boolean mIsHeadphoneConnected;
    private View mSelectAudioLayout;
    private View mDuringRecordingLayout;
    private TextView mVideoCounterTextView;
    private ImageView mStartStopBackgroundView;
    private ImageView mStopSquareImageView;
    private CountDownTimer mCountDownCounter;
    private CountDownTimer mTimerCounter;
    /**
     * Path returned by the move in onVideoTaken; startProcessing reads it for the duration and for
     * both output paths.
     */
    public String mSavedVideo;
    /**
     * "a_" plus the capture-time millis, shared by the moved file and the conversion model so
     * later steps can find related files.
     */
    public String mFilePrefix;
    private BeatsObject mBeatObject;
    private View mRestartRecordingLayout;
    /**
     * When true, the next onVideoTaken discards its video instead of processing it; that call also
     * clears the flag.
     */
    private boolean mIsRestartRecording;
    private View mTutorialLayout;
    private ProgressDialog mProgressDialog;
    /**
     * Bundled beat copied into the beats directory and picked automatically whenever its entry is
     * found in the list.
     */
    private static final String DEFAULT_BEAT_NAME = "Splash.m4a";


    @Override
    public void onBackPressed() {
        if (mIsDeepLink) {
            ActivityFeeds.openActivity(this, false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Full-screen flags are set before setContentView, so the layout is inflated without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_camera_lib);


        RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_RECORD_VIEW[0], AmplitudeEvents.EVENT_RECORD_VIEW[1]);

        // IS_CAMERA_TUTORIAL is only written here; the overlay itself is controlled by
        // IS_FILTER_TUTORIAL in checkForTutorials.
        PrefsManager.putBoolean("IS_CAMERA_TUTORIAL", true);

        mCameraLayout = findViewById(R.id.camera_view);
        mCameraLayout.setMode(Mode.VIDEO);

        mCrossImageView = findViewById(R.id.cross_icon);
        mStartStopFab = findViewById(R.id.start_stop);


        mStartStopBackgroundView = findViewById(R.id.ss_bg_view);
        mVideoCounterTextView = findViewById(R.id.start_counter);


        mStopSquareImageView = findViewById(R.id.red_square);
        mStartStopAudioImageView = findViewById(R.id.play_audio);
        mAudioNameTextView = findViewById(R.id.audio_name);
        mCounterTextView = findViewById(R.id.counter_textView);
        mSelectAudioLayout = findViewById(R.id.select_audio_layout);
        mHeadphoneLayout = findViewById(R.id.headphone_layout);
        mTutorialLayout = findViewById(R.id.tutorials_layout);
        mDuringRecordingLayout = findViewById(R.id.during_recording_layout);
        mRestartRecordingLayout = findViewById(R.id.restart_recording);
        // Decides the back behaviour in onBackPressed and is fixed for the life of this screen.
        mIsDeepLink = Intent.ACTION_VIEW.equals(getIntent().getAction());

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The warning is shown only while no wired headset is plugged in; it is hidden again once
        // a recording starts or stops.
        if (!audioManager.isWiredHeadsetOn()) {
            mHeadphoneLayout.setVisibility(View.VISIBLE);
        } else {
            mHeadphoneLayout.setVisibility(View.GONE);
        }


        checkForTutorials();

        mCameraLayout.setOnTouchListener(new OnSwipeTouchListener(ActivityRecordCameraLib.this) {
            @Override
            public void onSwipeTop() {
            }

            // Either horizontal swipe counts as having seen the tutorial: the flag is stored as
            // false and the overlay is hidden at once.
            @Override
            public void onSwipeRight() {
                PrefsManager.putBoolean("IS_FILTER_TUTORIAL", false);
                checkForTutorials();

            }

            @Override
            public void onSwipeLeft() {
                PrefsManager.putBoolean("IS_FILTER_TUTORIAL", false);
                checkForTutorials();

            }

            @Override
            public void onSwipeBottom() {
            }
        });

        // Each of these views sends its taps to onClick, which tells them apart by identity.
        registerClick(mRestartRecordingLayout, mStartStopAudioImageView, mStartStopFab, mCrossImageView, mAudioNameTextView);

        mMediaPlayer = new MediaPlayer();


        // The server list replaces mBeatList when it arrives, so whichever of this callback and
        // the synchronous load below assigns last wins. On an error text only a toast is shown and
        // the list is left as it was.
        new ApiCall<ArrayList<BeatsObject>>(new IApiResult<ArrayList<BeatsObject>>() {
            @Override
            public void onResult(ArrayList<BeatsObject> allBeatsArrayList, String errorText) {
                if (!StringUtils.isEmpty(errorText)) {
                    ViewUtils.showToast(errorText);
                    return;
                }
                mBeatList = allBeatsArrayList;

                // The default beat is selected only if copying it into the beats directory
                // succeeds; a matching entry is searched case-insensitively, so "splash.M4A" also
                // matches.
                if (RaplyUtils.addDefaultBeatToDir("audio/" + DEFAULT_BEAT_NAME, DEFAULT_BEAT_NAME)) {
                    if (ObjectUtils.isNull(mBeatList)) {
                        return;
                    }
                    for (BeatsObject beatsObject : mBeatList) {
                        if (beatsObject.getFileName().equalsIgnoreCase(DEFAULT_BEAT_NAME)) {
                            onBeatObjectChanged(beatsObject);
                            break;
                        }
                    }
                }
            }
        }).getAllBeats();

        // With no saved list, the bundled asset is parsed and the default beat is selected from
        // it; a saved list is parsed but selects nothing here, leaving that to openCamera.
        String beatListJson = PrefsManager.getString("BEATS_LIST_KEY", null);
        try {
            if (ObjectUtils.isNull(beatListJson)) {
                String beatJsonString = AssetsUtils.getJson("beats-list.json");
                Type typeList = new TypeToken<ArrayList<BeatsObject>>() {
                }.getType();
                mBeatList = InjectUtils.getGsonObj().fromJson(beatJsonString, typeList);
                if (RaplyUtils.addDefaultBeatToDir("audio/" + DEFAULT_BEAT_NAME, DEFAULT_BEAT_NAME)
                        && !ObjectUtils.isNull(mBeatList)) {
                    for (BeatsObject beatsObject : mBeatList) {
                        if (beatsObject.getFileName().equalsIgnoreCase(DEFAULT_BEAT_NAME)) {
                            onBeatObjectChanged(beatsObject);
                            break;
                        }
                    }
                }
            } else {
                Type typeList = new TypeToken<ArrayList<BeatsObject>>() {
                }.getType();
                mBeatList = InjectUtils.getGsonObj().fromJson(beatListJson, typeList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        mCameraLayout.addCameraListener(new CameraListener() {

            @Override
            public void onCameraError(@NonNull CameraException exception) {
                super.onCameraError(exception);
                AppUtils.logEvent(exception.getMessage());

            }


            // Fires after stopVideo. A restart tap that interrupted a running capture sets
            // mIsRestartRecording, and that video is dropped without being moved or processed.
            @Override
            public void onVideoTaken(@NonNull VideoResult result) {
                super.onVideoTaken(result);

                if (mIsRestartRecording) {
                    mIsRestartRecording = false;
                    return;
                }

                mFilePrefix = "a_" + System.currentTimeMillis();

                mSavedVideo = RaplyUtils.moveWithFastStream(mFilePrefix, mTempSavedVideoFile);

                startProcessing();


            }
        });


    }

    /**
     * The overlay stays visible until a swipe stores IS_FILTER_TUTORIAL as false; a missing key
     * counts as true.
     */
    private void checkForTutorials() {
        boolean showProTutorial = PrefsManager.getBoolean("IS_FILTER_TUTORIAL", true);
        if (showProTutorial) {
            mTutorialLayout.setVisibility(View.VISIBLE);
        } else {
            mTutorialLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the clip length first so both branches can put it in the model; this needs mBeatObject
     * non-null, which the record tap already required.
     */
    private void startProcessing() {
        final long duration = RaplyUtils.getVideoLength(ActivityRecordCameraLib.this, mSavedVideo);

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // With a headset the beat was not recorded into the mic, so the clip goes through
                // splitting with the beat file; without one the recorded file itself becomes the
                // merged output and autotune is off.
                if (mIsHeadphoneConnected) {
                    RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_RECORD_AUTOTUNE[0], AmplitudeEvents.EVENT_RECORD_AUTOTUNE[1]);

                    RaplyUtils.splitingVideo(mFilePrefix, mSavedVideo, mBeatObject.getFileName(), new IApiResult<VideoConversionModel>() {
                        @Override
                        public void onResult(final VideoConversionModel videoConversionModel, final String errorText) {
                            // The splitting result is posted to the UI thread before the toast or
                            // the screen change; an error text skips the preview entirely.
                            ActivityRecordCameraLib.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!ObjectUtils.isNull(errorText)) {
                                        ViewUtils.showToast(errorText);
                                        return;
                                    }
                                    videoConversionModel.setBeatObject(mBeatObject);
                                    videoConversionModel.setVideoLength(duration);
                                    videoConversionModel.setIsHeadphonesConnected(mIsHeadphoneConnected);
                                    ActivityPreview.openActivity(ActivityRecordCameraLib.this, videoConversionModel);
                                }
                            });
                        }
                    });


                } else {
                    VideoConversionModel videoConversionModel = new VideoConversionModel();
                    videoConversionModel.setMergedRapWithOriginalVoiceVideoPath(mSavedVideo);
                    videoConversionModel.setAutoTunningEnabled(false);
                    videoConversionModel.setIsHeadphonesConnected(false);
                    videoConversionModel.setBeatObject(mBeatObject);
                    videoConversionModel.setVideoLength(duration);
                    videoConversionModel.setPrefix(mFilePrefix);
                    videoConversionModel.setIsHeadphonesConnected(mIsHeadphoneConnected);
                    ActivityPreview.openActivity(ActivityRecordCameraLib.this, videoConversionModel);
                }

            }
        });
        // run() executes the body on the calling thread, so the no-headset branch opens the
        // preview before startProcessing returns.
        thread.run();


    }


    /**
     * Selecting a beat also starts it playing from the top and sets the pause icon. The duration
     * is cut to whole seconds before formatting: 95.7 becomes 95000 ms and shows "01:35". The
     * pattern shows minutes within an hour, so 3725 seconds would show "02:05".
     */
    public void onBeatObjectChanged(BeatsObject beatsObject) {
        mBeatObject = beatsObject;
        long millisecond = Math.round((mBeatObject.getDuration().intValue() * 1000));
        Date date = new Date();
        date.setTime(millisecond);
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateFormatted = format.format(date);
        mCounterTextView.setText(dateFormatted);
        mAudioNameTextView.setText(mBeatObject.getBeatName());
        mStartStopAudioImageView.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
        playSound(ActivityRecordCameraLib.this, beatsObject.getFileName());
    }

    /**
     * Builds, but does not start, the timer that counts down the beat length once a second. Its
     * finish stops a recording still in progress by tapping the record button, which drives the
     * normal stop path and so onVideoTaken.
     */
    private void resetCounter() {
        long millisecond = Math.round((mBeatObject.getDuration().intValue() * 1000));
        Date date = new Date();
        date.setTime(millisecond);
        final SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));


        // The timer runs for exactly the beat length, so a take is never longer than the beat it
        // is recorded over.
        mTimerCounter = new CountDownTimer(millisecond, 1000) {


            public void onTick(long millisUntilFinished) {

                Date currentDate = new Date();
                currentDate.setTime(millisUntilFinished);

                String dateString = format.format(currentDate);
                mCounterTextView.setText(String.format("%s", dateString));
            }

            // The mIsRecording check keeps a timer that finishes after a manual stop from tapping
            // record again and starting a new take.
            public void onFinish() {
                if (mIsRecording) {
                    mStartStopFab.performClick();
                }

            }
        };
    }

    /**
     * Sets up the three-second pre-roll; the caller starts it. Ticks come about a second apart,
     * and a reading that rounds down to 0 seconds is shown as 1, so the label never shows 0.
     */
    private void resetCountDownCounter() {
        float milisecond = 3000;
        long millisecond = Math.round((milisecond));
        Date date = new Date();
        date.setTime(millisecond);
        final SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        String dateFormatted = format.format(date);

        mCountDownCounter = new CountDownTimer(millisecond, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: 2999 ms left gives 2, 999 ms gives 0, which is then
                // shown as 1.
                long seconds = Math.round((millisUntilFinished / 1000) % 60);
                mVideoCounterTextView.setText(String.valueOf((seconds == 0 ? 1 : seconds)));
            }

            // Order matters here: the beat timer is created and started, the beat restarts, and
            // capture begins together, so the video and the beat stay aligned. The red square
            // marks that capture has really begun, which the restart tap checks.
            public void onFinish() {
                resetCounter();
                mTimerCounter.start();
                playSound(ActivityRecordCameraLib.this, mBeatObject.getFileName());
                mTempSavedVideoFile = new File(Environment.getExternalStorageDirectory(), "temp_" + System.currentTimeMillis() + ".mp4");
                mCameraLayout.takeVideo(mTempSavedVideoFile);
                mStopSquareImageView.setVisibility(View.VISIBLE);
                mVideoCounterTextView.setVisibility(View.GONE);
            }
        };

    }

    /**
     * Runs on every return to the screen, so the camera is reopened after onPause closed it, once
     * the storage permission is held.
     */
    @Override
    protected void onResume() {
        super.onResume();

//        Check Permission here
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST_PERMISSION);
        } else {
            openCamera();
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android delivers an empty result when the request is interrupted, and this still opens
        // the camera. A denial closes the screen instead of asking again on resume.
        if (grantResults.length == 0) {
            // An empty result is treated like a grant and opens the camera.
            openCamera();
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_MEDIA_GRANTED[0], AmplitudeEvents.EVENT_MEDIA_GRANTED[1]);
            RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_CAMERA_GRANTED[0], AmplitudeEvents.EVENT_CAMERA_GRANTED[1]);
            RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_AUDIO_GRANTED[0], AmplitudeEvents.EVENT_AUDIO_GRANTED[1]);


            openCamera();
        } else {
            finish();
        }
    }

    /**
     * When the default beat is in place and in the list, it is selected again, which replaces any
     * beat picked before the screen was paused and restarts playback. With no list yet, the camera
     * opens without a beat.
     */
    private void openCamera() {
        if (RaplyUtils.addDefaultBeatToDir("audio/" + DEFAULT_BEAT_NAME, DEFAULT_BEAT_NAME)) {
            if (ObjectUtils.isNull(mBeatList)) {
                mCameraLayout.open();
                return;
            }
            for (BeatsObject beatsObject : mBeatList) {
                if (beatsObject.getFileName().equalsIgnoreCase(DEFAULT_BEAT_NAME)) {
                    onBeatObjectChanged(beatsObject);
                    break;
                }
            }
        }
        mCameraLayout.open();
    }


    /**
     * The old player is released first, so only one beat plays at a time. MediaPlayer.create
     * returns null when the file can't be prepared; the setVolume call then throws and is caught,
     * leaving mMediaPlayer null, so later calls on it land in their own catch blocks.
     */
    public void playSound(Context context, String path) {
        try {
            mMediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The path is the beats directory constant with the file name appended directly, so it
            // depends on that constant ending with a separator.
            mMediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(RaplyUtils.ORIGINAL_BEATS_DIRECTORY + path)));

            mMediaPlayer.setVolume(0.4f, 0.4f);

            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        if (mCrossImageView == view) {
            onBackPressed();
        } else if (mStartStopAudioImageView == view) {
            if (!ObjectUtils.isNull(mBeatObject)) {
                // Defaults to true so that a player which throws (released or null) is treated as
                // playing: the icon switches to play and the pause attempt is caught.
                boolean isPlaying = true;
                try {
                    isPlaying = mMediaPlayer.isPlaying();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Pausing keeps the position, but resuming goes through playSound, which builds a
                // new player and starts the beat from the beginning.
                if (isPlaying) {
                    mStartStopAudioImageView.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                    try {
                        mMediaPlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    mStartStopAudioImageView.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);

                    playSound(ActivityRecordCameraLib.this, mBeatObject.getFileName());
                }
            } else {
                // With no beat chosen, the tap shows a hint and opens the beat picker by tapping
                // the beat name.
                ViewUtils.showToast(getString(R.string.select_beat));
                mAudioNameTextView.performClick();
            }
        } else if (mAudioNameTextView == view) {
            RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_BEAT_CLICKED[0], AmplitudeEvents.EVENT_BEAT_CLICKED[1]);

            showBeatSelectionDialog();
        } else if (view == mStartStopFab) {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);


            if (audioManager.isWiredHeadsetOn()) {
            }
            if (!ObjectUtils.isNull(mBeatObject)) {
                // Stop calls stopVideo before resetting the UI, which cancels the timers; starting
                // only sets up the UI and countdown, and capture begins when the countdown
                // finishes.
                if (mIsRecording) {

                    RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_RECORD_STOP[0], AmplitudeEvents.EVENT_RECORD_STOP[1]);

                    mCameraLayout.stopVideo();
                    updateUiOnAction(false);
                    mHeadphoneLayout.setVisibility(View.GONE);
                } else {
                    updateUiOnAction(true);
                    RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_RECORD_START[0], AmplitudeEvents.EVENT_RECORD_START[1]);

                    mIsHeadphoneConnected = audioManager.isWiredHeadsetOn();
                    mHeadphoneLayout.setVisibility(View.GONE);
                }
            } else {
                ViewUtils.showToast(getString(R.string.select_beat));
                mAudioNameTextView.performClick();
            }
        } else if (mRestartRecordingLayout == view) {

            // Stop now, then tap record again a second later so a new countdown and take start;
            // outside a recording the tap does nothing.
            if (mIsRecording) {
                // only a capture that has begun sends a video to drop
                mIsRestartRecording = mStopSquareImageView.getVisibility() == View.VISIBLE;
                mStartStopFab.performClick();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mStartStopFab.performClick();
                    }
                }, 1000);

            }

        }
    }


    /**
     * The picker gets the current mBeatList, which may still be null if no load has finished. Only
     * onSelect changes mBeatObject; onPlay previews a beat without selecting it.
     */
    private void showBeatSelectionDialog() {
        DialogSelectBeats.newInstance(new DialogSelectBeats.IDialogSelectBeatListener() {
            @Override
            public void onSelect(BeatsObject beatsObject) {
                RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_BEAT_CHANGED[0], AmplitudeEvents.EVENT_BEAT_CHANGED[1]);


                onBeatObjectChanged(beatsObject);
            }


            public void onPlay(BeatsObject beatsObject) {

                RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_BEAT_PLAY[0], AmplitudeEvents.EVENT_BEAT_PLAY[1]);

                playSound(ActivityRecordCameraLib.this, beatsObject.getFileName());


            }


            public void onStop(BeatsObject beatsObject) {
                try {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The loader is hidden before the result is checked, so it closes on errors too. On
            // success the holder changes its own state, and the returned object is not used here.
            @Override
            public void onDownloadAndPlay(BeatsObject beatsObject, final AdapterSelectBeats.VH holder) {

                showLoader("Downloading!!");
                new ApiCall<BeatsObject>(new IApiResult<BeatsObject>() {
                    @Override
                    public void onResult(BeatsObject object, String errorText) {
                        hideLoader();
                        if (!ObjectUtils.isNull(errorText)) {
                            AppUtils.logEvent(errorText);
                            ViewUtils.showToast(errorText);
                            return;
                        }
                        holder.toggleState();
                    }
                }).downloadBeat(beatsObject);
            }

            @Override
            public void onDownloadAndSet(BeatsObject beatsObject, final AdapterSelectBeats.VH holder) {
                showLoader("Downloading!!");
                new ApiCall<BeatsObject>(new IApiResult<BeatsObject>() {
                    @Override
                    public void onResult(BeatsObject object, String errorText) {
                        hideLoader();
                        if (!ObjectUtils.isNull(errorText)) {
                            AppUtils.logEvent(errorText);
                            ViewUtils.showToast(errorText);
                            return;
                        }


                        holder.select();
                    }
                }).downloadBeat(beatsObject);
            }


        }, mBeatList).show(getSupportFragmentManager());
    }

    /**
     * Sets mIsRecording before anything else so the timers' finish callbacks see the new state.
     * The stop branch cancels mCountDownCounter without a null check; it can only run after a
     * start branch has created it, because the record button reaches it only when mIsRecording is
     * true.
     */
    private void updateUiOnAction(boolean recording) {
        boolean isPlaying = true;
        mIsRecording = recording;
        if (mIsRecording) {

            try {
                // The beat is paused during the countdown; it restarts from the top when capture
                // begins.
                isPlaying = mMediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isPlaying) {
                try {
                    mMediaPlayer.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ViewUtils.transferVisibility(mSelectAudioLayout, mCounterTextView);


            mDuringRecordingLayout.setVisibility(View.VISIBLE);
            mCrossImageView.setVisibility(View.GONE);
            mStopSquareImageView.setVisibility(View.GONE);
            mVideoCounterTextView.setVisibility(View.VISIBLE);
            mStartStopBackgroundView.setImageResource(R.drawable.stop_button);
            resetCountDownCounter();
            mCountDownCounter.start();

        } else {
            ViewUtils.transferVisibility(mCounterTextView, mSelectAudioLayout);

            mCrossImageView.setVisibility(View.VISIBLE);
            mDuringRecordingLayout.setVisibility(View.GONE);

            mStopSquareImageView.setVisibility(View.GONE);
            mVideoCounterTextView.setVisibility(View.GONE);
            mStartStopBackgroundView.setImageResource(R.drawable.ic_oval);
            // mTimerCounter stays null until a countdown has finished at least once, for example
            // when the user stops during the first countdown; that countdown is cancelled here.
            mCountDownCounter.cancel();
            if (!ObjectUtils.isNull(mTimerCounter)) {
                mTimerCounter.cancel();
            }
        }
    }

    /**
     * Cancelling both timers keeps their finish callbacks from tapping buttons or starting capture
     * after the screen is gone; either may still be null if no recording was started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!ObjectUtils.isNull(mCountDownCounter))
            mCountDownCounter.cancel();
        if (!ObjectUtils.isNull(mTimerCounter))
            mTimerCounter.cancel();
        mCameraLayout.destroy();
    }

    /**
     * Releasing the player here makes later isPlaying and pause calls throw until playSound builds
     * a new one, which the try blocks absorb.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mCameraLayout.close();
        try {
            mMediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, ActivityRecordCameraLib.class);
        activity.startActivity(intent);

    }

    /**
     * A view that is null throws inside the loop; the trace is printed and the remaining views are
     * still registered.
     */
    protected void registerClick(View... views) {

        for (int i = 0; i < views.length; i++) {
            try {
                views[i].setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * One dialog is created on first use and reused after that, with only its message changed; its
     * title is the app name.
     */
    public void showLoader() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.setMessage("Loading...");
                mProgressDialog.show();
            } else {
                mProgressDialog = ProgressDialog.show(this, InjectUtils.getResource().getString(R.string.app_name), "Loading...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoader(String text) {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.setMessage(text);
                mProgressDialog.show();
            } else {
                mProgressDialog = ProgressDialog.show(this, InjectUtils.getResource().getString(R.string.app_name), text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so calling it with no loader open does
     * nothing.
     */
    public void hideLoader() {
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
