/*
 * Runs a full-screen recording screen where the user picks a beat, films themselves over it, and
 * is then sent to ActivityPreview with the result. onCreate wires the views, loads the beat list
 * from the API and from stored or bundled JSON, and registers a camera listener. Pressing start
 * runs a 3-second countdown, then starts a duration timer, replays the beat and writes the camera
 * video to a temporary file. Stopping, by button or by the timer running out, ends the capture;
 * onVideoTaken then moves the file and startProcessing builds a VideoConversionModel, which
 * depends on whether a wired headset was on at start. mIsRecording, mIsRestartRecording,
 * mBeatObject and mMediaPlayer are shared across the click, timer and camera callbacks.
 */
package sa.ch.raply;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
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
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.Camera1;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Mode;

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
import sa.ch.raply.utils.camera.CameraHelper;
import sa.ch.raply.views.dialogs.DialogSelectBeats;
import sa.ch.raply.views.listeners.OnSwipeTouchListener;

/**
 * One onClick handles every view passed to registerClick, telling them apart by reference
 * equality.
 */
public class ActivityRecord extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Matched case-insensitively against each beat's file name, and copied into the beats
	 * directory from the asset audio/Splash.m4a before it is selected.
	 */
	private static final String DEFAULT_BEAT_NAME = "Splash.m4a";
	private TextView mAudioNameTextView, mCounterTextView, mVideoCounterTextView;
	private ImageView mCrossImageView;
	private ImageView mStartStopBackgroundView, mStopSquareImageView, mStartStopAudioImageView;
	private View mStartStopFab;
	private CameraView mCameraLayout;
	/**
	 * mCountDownCounter is the 3-second pre-roll and is rebuilt on every start; mTimerCounter
	 * counts down the beat's length during capture and is rebuilt when each pre-roll finishes.
	 */
	private CountDownTimer mTimerCounter, mCountDownCounter;
	private final int CAMERA_REQUEST_PERMISSION = 1;
	private View mSelectAudioLayout, mHeadphoneLayout, mTutorialLayout, mDuringRecordingLayout, mRestartRecordingLayout;
	private ArrayList<BeatsObject> mBeatList;
	private BeatsObject mBeatObject;
	private MediaPlayer mMediaPlayer;
	/**
	 * mIsHeadphoneConnected is sampled when recording starts and picks the processing path;
	 * mIsRecording is true from the start press, including the countdown, until stop.
	 */
	private boolean mIsHeadphoneConnected, mIsRecording, mIsDeepLink;
	/**
	 * Set to "a_" plus the current epoch millis for each kept video and passed on to processing
	 * and the preview model.
	 */
	public String mFilePrefix;
	private ProgressDialog mProgressDialog;
	public String mSavedVideo;
	/**
	 * Set when a restart stops a capture that has already begun, so the next onVideoTaken discards
	 * that video instead of processing it.
	 */
	boolean mIsRestartRecording;
	/**
	 * Fresh temp_<millis>.mp4 on external storage for each capture; onVideoTaken moves it to
	 * mSavedVideo.
	 */
	File mTempSavedVideoFile;

	@Override
	public void onBackPressed() {
		// A launch from an ACTION_VIEW intent has nothing to go back to, so back opens the feeds
		// screen instead.
		if (mIsDeepLink) {
			ActivityFeeds.openActivity(ActivityRecord.this, false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The fullscreen flag is applied before the layout is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_RECORD_VIEW[0], AmplitudeEvents.EVENT_RECORD_VIEW[1]);
		// Written as true on every visit to this screen.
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
		// Only an ACTION_VIEW intent marks a deep-link launch, which changes what back does.
		mIsDeepLink = Intent.ACTION_VIEW.equals(getIntent().getAction());

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The headphone hint shows when no wired headset is connected at creation; it is hidden
		// again once recording starts or stops.
		if (!audioManager.isWiredHeadsetOn()) {
			mHeadphoneLayout.setVisibility(View.VISIBLE);
		} else {
			mHeadphoneLayout.setVisibility(View.GONE);
		}
		checkForTutorials();
		// Any horizontal swipe marks the filter tutorial as done and hides it; the swipe only
		// reaches the camera filter when not recording.
		mCameraLayout.setOnTouchListener(new OnSwipeTouchListener(ActivityRecord.this) {
			@Override
			public void onSwipeRight() {
				PrefsManager.putBoolean("IS_FILTER_TUTORIAL", false);
				checkForTutorials();
				if (!mIsRecording) {
					Camera1.getInstance().onSwipeRight();
				}
			}

			@Override
			public void onSwipeLeft() {
				PrefsManager.putBoolean("IS_FILTER_TUTORIAL", false);
				checkForTutorials();
				if (!mIsRecording) {
					Camera1.getInstance().onSwipeLeft();
				}
			}

			@Override
			public void onSwipeBottom() {

			}

			@Override
			public void onSwipeTop() {

			}
		});
		registerClick(mRestartRecordingLayout, mStartStopAudioImageView, mStartStopFab, mCrossImageView, mAudioNameTextView);
		mMediaPlayer = new MediaPlayer();

		{
			// The server beat list replaces mBeatList when it arrives; an error only shows a toast
			// and leaves the list as is.
			new ApiCall<ArrayList<BeatsObject>>(new IApiResult<ArrayList<BeatsObject>>() {
				@Override
				public void onResult(ArrayList<BeatsObject> result, String error) {
					if (!StringUtils.isEmpty(error)) {
						ViewUtils.showToast(error);
					} else {
						mBeatList = result;
						// The default beat is selected, which also starts playing it, only if it
						// could be placed in the beats directory and the list has an entry with
						// that file name; return stops at the first match.
						if (RaplyUtils.addDefaultBeatToDir("audio/Splash.m4a", DEFAULT_BEAT_NAME)) {
							if (!ObjectUtils.isNull(mBeatList)) {
								for (BeatsObject itemObj : mBeatList) {
									if (itemObj.getFileName().equalsIgnoreCase(DEFAULT_BEAT_NAME)) {
										onBeatObjectChanged(itemObj);
										return;
									}
								}
							}
						}

					}
				}
			}).getAllBeats();

		}
		{
			// With no stored list the bundled beats-list.json is used and the default beat
			// selected; a stored list is parsed without changing the selection.
			String beatsJsonStr = PrefsManager.getString("BEATS_LIST_KEY", null);
			try {
				if (ObjectUtils.isNull(beatsJsonStr)) {
					Type beatsType = new TypeToken<ArrayList<BeatsObject>>() {
					}.getType();
					mBeatList = InjectUtils.getGsonObj().fromJson(AssetsUtils.getJson("beats-list.json"), beatsType);
					if (RaplyUtils.addDefaultBeatToDir("audio/Splash.m4a", DEFAULT_BEAT_NAME)) {
						if (!ObjectUtils.isNull(mBeatList)) {
							for (BeatsObject itemObj : mBeatList) {
								if (itemObj.getFileName().equalsIgnoreCase(DEFAULT_BEAT_NAME)) {
									onBeatObjectChanged(itemObj);
									break;
								}
							}
						}
					}
				} else {
					mBeatList = InjectUtils.getGsonObj().fromJson(beatsJsonStr, new TypeToken<ArrayList<BeatsObject>>() {
					}.getType());
				}
			} catch (Exception e) {
				// A parse or asset failure is only printed, so mBeatList keeps whatever value it
				// had.
				e.printStackTrace();
			}
		}
		mCameraLayout.addCameraListener(new CameraListener() {
			@Override
			public void onCameraError(@NonNull CameraException e) {
				super.onCameraError(e);
				// Camera errors are only logged; the screen keeps its state.
				AppUtils.logEvent(e.getMessage());
			}

			@Override
			public void onVideoTaken(@NonNull VideoResult result) {
				super.onVideoTaken(result);
				// A Video was taken!
				if (mIsRestartRecording) {
					mIsRestartRecording = false;
					return;
				}
				// mFilePrefix and mSavedVideo must be set before startProcessing, which reads
				// both.
				mFilePrefix = "a_" + System.currentTimeMillis();
				mSavedVideo = RaplyUtils.moveWithFastStream(mFilePrefix, mTempSavedVideoFile);
				startProcessing();
			}
		});
	}

	/**
	 * The filter tutorial defaults to visible and stays so until a swipe stores false.
	 */
	private void checkForTutorials() {
		if (PrefsManager.getBoolean("IS_FILTER_TUTORIAL", true)) {
			mTutorialLayout.setVisibility(View.VISIBLE);
		} else {
			mTutorialLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the saved video's length first, then either hands the file to RaplyUtils.splitingVideo
	 * or builds the preview model directly. mBeatObject is non-null here because recording can
	 * only start once a beat is selected.
	 */
	final void startProcessing() {
		final long duration = RaplyUtils.getVideoLength(this, this.mSavedVideo);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The headset flag captured at start decides the path: with a headset the video
				// goes through splitingVideo with the beat's file name; without one the raw video
				// is passed on.
				if (mIsHeadphoneConnected) {
					RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_RECORD_AUTOTUNE[0], AmplitudeEvents.EVENT_RECORD_AUTOTUNE[1]);
					RaplyUtils.splitingVideo(mFilePrefix, mSavedVideo, mBeatObject.getFileName(), new IApiResult<VideoConversionModel>() {
						@Override
						public void onResult(final VideoConversionModel result, final String error) {
							// The split result is posted to the UI thread before opening the
							// preview or showing the error toast.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (ObjectUtils.isNull(error)) {
										result.setBeatObject(mBeatObject);
										result.setVideoLength(duration);
										result.setIsHeadphonesConnected(mIsHeadphoneConnected);
										ActivityPreview.openActivity(ActivityRecord.this, result);
									} else {
										ViewUtils.showToast(error);
									}
								}
							});
						}
					});
				} else {
					// Without a headset the saved video itself is recorded as the merged path,
					// with auto-tuning marked off.
					VideoConversionModel result = new VideoConversionModel();
					result.setMergedRapWithOriginalVoiceVideoPath(mSavedVideo);
					result.setAutoTunningEnabled(false);
					result.setIsHeadphonesConnected(false);
					result.setBeatObject(mBeatObject);
					result.setVideoLength(duration);
					result.setPrefix(mFilePrefix);
					result.setIsHeadphonesConnected(mIsHeadphoneConnected);
					ActivityPreview.openActivity(ActivityRecord.this, result);
				}
			}
		}).run();
	}

	/**
	 * Selects a beat, shows its length and name, switches the toggle icon to pause and starts
	 * playing it from the beginning.
	 */
	public void onBeatObjectChanged(BeatsObject beatsObject) {
		mBeatObject = beatsObject;
		// The duration is truncated to whole seconds, e.g. 95.7 becomes 95, giving 95000 ms, shown
		// as "01:35".
		long millis = Math.round(mBeatObject.getDuration().intValue() * 1000);
		Date date = new Date();
		date.setTime(millis);
		// Formatting in UTC keeps the local time zone from shifting the value; "mm:ss" drops
		// hours, so 3725 s shows as "02:05".
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String AudioTimeStamp = sdf.format(date);

		mCounterTextView.setText("" + AudioTimeStamp);
		mAudioNameTextView.setText(mBeatObject.getBeatName());
		mStartStopAudioImageView.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
		playSound(this, beatsObject.getFileName());
	}

	/**
	 * Builds a new countdown over the beat's whole-second length that refreshes the counter text
	 * each second; it must be started separately.
	 */
	private void resetCounter() {
		long millis = Math.round(mBeatObject.getDuration().intValue() * 1000);
		Date date = new Date();
		date.setTime(millis);
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));


		mTimerCounter = new CountDownTimer(millis, 1000) {
			public void onTick(long millisUntilFinished) {
				Date date = new Date();
				date.setTime(millisUntilFinished);
				String audioTimeStamp = sdf.format(date);
				mCounterTextView.setText(String.format("%s", audioTimeStamp));
			}

			@Override
			public void onFinish() {
				// When the beat's time runs out during a recording, the start/stop button is
				// clicked to stop the capture.
				if (mIsRecording) {
					mStartStopFab.performClick();
				}
			}
		};
	}

	/**
	 * Builds the 3-second pre-roll countdown shown over the camera before capture begins.
	 */
	private void resetCountDownCounter() {
		long millis = Math.round(3000.0F);
		Date date = new Date();
		date.setTime(millis);
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		String AudioTimeStamp = sdf.format(date);
		mCountDownCounter = new CountDownTimer(millis, 1000) {
			public void onTick(long millisUntilFinished) {
				// Integer seconds left are shown, e.g. 2950 ms shows 2; the last tick would give 0
				// and is shown as 1 so the display never reads 0.
				long second = Math.round((millisUntilFinished / 1000) % 60);
				mVideoCounterTextView.setText(String.valueOf((second == 0 ? 1 : second)));
			}

			@Override
			public void onFinish() {
				{
					// The capture starts only here: the duration timer starts, the beat restarts
					// from the beginning so it lines up with the video, and the camera writes to a
					// new temp file.
					resetCounter();
					mTimerCounter.start();
					playSound(ActivityRecord.this, mBeatObject.getFileName());
					mTempSavedVideoFile = new File(Environment.getExternalStorageDirectory(), "temp_" + System.currentTimeMillis() + ".mp4");
					mCameraLayout.takeVideo(mTempSavedVideoFile);
					// The visible stop square marks a capture in progress; restart reads it to
					// decide whether a video will arrive to drop.
					mStopSquareImageView.setVisibility(View.VISIBLE);
					mVideoCounterTextView.setVisibility(View.GONE);
				}

			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only storage write permission is checked; once it is granted the camera opens on each
		// resume.
		if (ContextCompat.checkSelfPermission(ActivityRecord.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(ActivityRecord.this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					CAMERA_REQUEST_PERMISSION);
		} else {
			openCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result means the request was interrupted. The camera is opened anyway, but
		// after an explicit denial the screen closes instead of asking again on resume.
		if (grantResults.length == 0) {
			openCamera();
		} else {

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_MEDIA_GRANTED[0], AmplitudeEvents.EVENT_MEDIA_GRANTED[1]);
				RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_CAMERA_GRANTED[0], AmplitudeEvents.EVENT_CAMERA_GRANTED[1]);
				RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_AUDIO_GRANTED[0], AmplitudeEvents.EVENT_AUDIO_GRANTED[1]);

				openCamera();
			} else {
				finish();
			}

		}
	}

	private void openCamera() {
			// Re-selects the default beat whenever it is available, so each resume restarts its
			// playback and replaces any beat chosen earlier, then opens the camera.
			if (RaplyUtils.addDefaultBeatToDir("audio/Splash.m4a", DEFAULT_BEAT_NAME)) {
				if (!ObjectUtils.isNull(mBeatList)) {
					for (BeatsObject itemObj : mBeatList) {
						if (itemObj.getFileName().equalsIgnoreCase(DEFAULT_BEAT_NAME)) {
							onBeatObjectChanged(itemObj);
							break;
						}
					}
				}
			}
		mCameraLayout.open();
	}

	/**
	 * Releases the current player and creates a new one for the named file under the beats
	 * directory, playing once at 40% volume on both channels.
	 */
	public void playSound(Context context, String soundName) {
		try {
			// The player may already be released by onPause; the resulting exception is only
			// printed.
			mMediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// MediaPlayer.create returns null when the file cannot be prepared, so the calls after
			// it then throw and are caught, leaving no sound.
			mMediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File( RaplyUtils.ORIGINAL_BEATS_DIRECTORY + soundName)));
			mMediaPlayer.setVolume(0.4f, 0.4f);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Handles close, beat play/pause, beat picking, start/stop and restart, each found by
		// comparing the clicked view.
		if (mCrossImageView == v) {
			onBackPressed();
		} else if (mStartStopAudioImageView == v) {
			if (!ObjectUtils.isNull(mBeatObject)) {
				// Defaults to playing, so if the player is already released and isPlaying throws,
				// the click is treated as a pause rather than a restart.
				boolean isPlaying = true;
				try {
					isPlaying = mMediaPlayer.isPlaying();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isPlaying) {
					mStartStopAudioImageView.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
					try {
						mMediaPlayer.pause();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					mStartStopAudioImageView.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
					playSound(ActivityRecord.this, mBeatObject.getFileName());
				}
			} else {
				// Without a selected beat, start and play both fall back to opening the beat
				// dialog.
				ViewUtils.showToast(getString(R.string.select_beat));
				mAudioNameTextView.performClick();
			}

		} else if (mAudioNameTextView == v) {
			RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_BEAT_CLICKED[0], AmplitudeEvents.EVENT_BEAT_CLICKED[1]);
			showBeatSelectionDialog();
		} else if (v == mStartStopFab) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.isWiredHeadsetOn();

			if (!ObjectUtils.isNull(mBeatObject)) {
				if (mIsRecording) {
					RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_RECORD_STOP[0], AmplitudeEvents.EVENT_RECORD_STOP[1]);

					// stopVideo makes the camera deliver onVideoTaken, which processes or, after a
					// restart, drops the video.
					mCameraLayout.stopVideo();

					updateUiOnAction(false);
					mHeadphoneLayout.setVisibility(View.GONE);
				} else {
					updateUiOnAction(true);
					RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_RECORD_START[0], AmplitudeEvents.EVENT_RECORD_START[1]);

					// The headset state is sampled here, at start, for use after the video is
					// taken.
					mIsHeadphoneConnected = audioManager.isWiredHeadsetOn();
					mHeadphoneLayout.setVisibility(View.GONE);
				}
			} else {
				ViewUtils.showToast(getString(R.string.select_beat));
				mAudioNameTextView.performClick();
			}

		} else if (mRestartRecordingLayout == v) {
			// Restart recording....
			if (mIsRecording) {
				// only a capture that has begun sends a video to drop
				mIsRestartRecording = mStopSquareImageView.getVisibility() == View.VISIBLE;
				// Stops now and starts again 1000 ms later, which runs a new countdown and a new
				// capture; nothing happens when not recording.
				mStartStopFab.performClick();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mStartStopFab.performClick();
					}
				}, 1000);
			}
		}
	}

	/**
	 * Opens the beat picker on mBeatList, which is still null if neither source has filled it;
	 * callbacks select, preview, pause or download beats.
	 */
	private void showBeatSelectionDialog() {
		DialogSelectBeats.IDialogSelectBeatListener listener = new DialogSelectBeats.IDialogSelectBeatListener() {
			@Override
			public void onSelect(BeatsObject object) {
				RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_BEAT_CHANGED[0], AmplitudeEvents.EVENT_BEAT_CHANGED[1]);

				onBeatObjectChanged(object);
			}

			@Override
			public void onDownloadAndPlay(BeatsObject beatsObject, final AdapterSelectBeats.VH holder) {
				// Downloads show a shared progress dialog that is hidden on either result.
				showLoader("Downloading!!");
				new ApiCall<BeatsObject>(new IApiResult<BeatsObject>() {
					@Override
					public void onResult(BeatsObject result, String error) {
						hideLoader();
						if (ObjectUtils.isNull(error)) {
							// After a successful download the row's play state is toggled;
							// onDownloadAndSet selects the row instead.
							holder.toggleState();
						} else {
							AppUtils.logEvent(error);
							ViewUtils.showToast(error);
						}
					}
				}).downloadBeat(beatsObject);
			}

			@Override
			public void onDownloadAndSet(BeatsObject object, final AdapterSelectBeats.VH holder) {
				showLoader("Downloading!!");
				new ApiCall<BeatsObject>(new IApiResult<BeatsObject>() {
					@Override
					public void onResult(BeatsObject result, String error) {
						hideLoader();
						if (ObjectUtils.isNull(error)) {
							holder.select();
						} else {
							AppUtils.logEvent(error);
							ViewUtils.showToast(error);
						}
					}
				}).downloadBeat(object);
			}

			@Override
			public void onPlay(BeatsObject object) {
				RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_BEAT_PLAY[0], AmplitudeEvents.EVENT_BEAT_PLAY[1]);

				playSound(ActivityRecord.this, object.getFileName());
			}

			@Override
			public void onStop(BeatsObject object) {
				try {
					if (mMediaPlayer.isPlaying())
						mMediaPlayer.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		DialogSelectBeats.newInstance(listener, mBeatList).show(getSupportFragmentManager());
	}

	/**
	 * Switches the screen between recording and idle and updates mIsRecording first, since the
	 * timers and restart logic read it.
	 */
	private void updateUiOnAction(boolean isRecording) {
		this.mIsRecording = isRecording;
		if (mIsRecording) {
			// Treats a released player as playing so pause is attempted, and any exception is only
			// printed.
			boolean isPlaying = true;
			try {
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

			ViewUtils.transferVisibility(mSelectAudioLayout, mCounterTextView /* Visible */);
			mDuringRecordingLayout.setVisibility(View.VISIBLE);
			mCrossImageView.setVisibility(View.GONE);
			mStopSquareImageView.setVisibility(View.GONE);
			mVideoCounterTextView.setVisibility(View.VISIBLE);

			mStartStopBackgroundView.setImageResource(R.drawable.stop_button);
			// A fresh countdown is built every start so a cancelled earlier one is never reused.
			resetCountDownCounter();
			mCountDownCounter.start();
		} else {
			ViewUtils.transferVisibility(mCounterTextView, mSelectAudioLayout /* Visible */);
			mCrossImageView.setVisibility(View.VISIBLE);
			mDuringRecordingLayout.setVisibility(View.GONE);
			mStopSquareImageView.setVisibility(View.GONE);
			mVideoCounterTextView.setVisibility(View.GONE);

			mStartStopBackgroundView.setImageResource(R.drawable.ic_oval);

			// mTimerCounter stays null until the first countdown finishes; stopping during the
			// countdown cancels the countdown, so no capture starts.
			mCountDownCounter.cancel();
			if (!ObjectUtils.isNull(mTimerCounter)) {
				mTimerCounter.cancel();
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Either timer may still be null if no recording was started, hence the checks before
		// cancelling.
		if (!ObjectUtils.isNull(mCountDownCounter))
			mCountDownCounter.cancel();
		if (!ObjectUtils.isNull(mTimerCounter))
			mTimerCounter.cancel();

		mCameraLayout.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The camera closes and the beat player is released on every pause; onResume reopens the
		// camera and playSound creates a new player.
		mCameraLayout.close();
		try {
			mMediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Manages a raw Camera on the view: sets up the back camera with focus, rotation and
	 * mirroring, and releases it before switching to the front camera.
	 */
	private class CameraLoader {

		private Camera mCameraInstance;

		private int mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

		public void onResume() {
			mCameraLayout.setEnableSurfaceTexture(true);

			setUpCamera(mCurrentCameraId);

			// Switch to the front camera shortly after the back camera is set up.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					switchCamera();
				}
			}, 500);
		}

		public void onPause() {
			releaseCamera();
		}

		public void switchCamera() {
			releaseCamera();

			mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			setUpCamera(mCurrentCameraId);
		}

		private void setUpCamera(int id) {
			mCameraInstance = getCameraInstance(id);

			// Continuous-picture focus is set only when the device lists it as supported.
			Camera.Parameters parameters = mCameraInstance.getParameters();
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			mCameraInstance.setParameters(parameters);

			int degrees = CameraHelper.getCameraDisplayOrientation(ActivityRecord.this, mCurrentCameraId);
			CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
			CameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
			// Only the front camera's preview is mirrored horizontally.
			boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			mCameraLayout.setUpCamera(mCameraInstance, degrees, flipHorizontal, false);
		}

		/**
		 * Returns null when the camera cannot be opened; the exception is only printed.
		 */
		private Camera getCameraInstance(final int id) {
			Camera c = null;
			try {
				c = CameraHelper.openCamera(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return c;
		}

		/**
		 * Releases in order: disable and release the view's surface texture, clear the preview
		 * callback, release the camera, remove the texture, then drop the reference.
		 */
		private void releaseCamera() {
			mCameraLayout.setEnableSurfaceTexture(false);
			mCameraLayout.releaseSurfaceTexture();
			mCameraInstance.setPreviewCallback(null);
			mCameraInstance.release();

			mCameraLayout.removeTexture();

			mCameraInstance = null;
		}
	}

	/**
	 * Plain start with no action, so mIsDeepLink is false and back behaves normally.
	 */
	public static void openActivity(Activity activity) {
		activity.startActivity(new Intent(activity, ActivityRecord.class));
	}

	/**
	 * A failure on one view, such as a null entry, is printed and the loop continues with the
	 * rest.
	 */
	protected void registerClick(View... views) {
		for (View view : views) {
			try {
				view.setOnClickListener(this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Reuses a single progress dialog, creating it on first use with the app name as title.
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


	public void showLoader(String message) {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.setMessage(message);
				mProgressDialog.show();
			} else {
				mProgressDialog = ProgressDialog.show(this,
						InjectUtils.getResource().getString(R.string.app_name), message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dismisses only when the dialog exists and is showing, so calling it twice does nothing.
	 */
	public void hideLoader() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
