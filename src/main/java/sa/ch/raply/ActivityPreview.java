/*
 * Plays back a recorded rap for review and lets the user go on to titling it or discard it.
 * openActivity serializes a VideoConversionModel to JSON in the launch bundle, and onCreate parses
 * it back into mExtra, which every later step reads. Each onResume passes through toggleAutoTunned
 * into play. play loops the merged video and, when headphones were connected, mutes it and instead
 * plays the voice track and the backing music through two separate MediaPlayer fields. onPause
 * stops all three sources, and the share, save and next actions hand mExtra on to
 * ActivityVideoTitle.
 */
package sa.ch.raply;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.File;

import sa.talrolor.base.component.BaseSimpleActivity;
import sa.talrolor.base.utils.ActivityUtils;
import sa.talrolor.base.utils.AppUtils;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.view.utils.ViewUtils;
import sa.ch.raply.model.VideoConversionModel;
import sa.ch.raply.utils.AmplitudeEvents;
import sa.ch.raply.utils.RaplyUtils;
import sa.ch.raply.views.TextureVideoView;

public class ActivityPreview extends BaseSimpleActivity {
    /**
     * Bundle key under which openActivity stores the model JSON and onCreate reads it back.
     */
    private static final String VIDEO_MODEL_URL = "VIDEO_MODEL_URL";
    private View mSaveToGalleryView;
    private View mAutoTunnedView;
    private TextureVideoView mVideoView;
    private View mShareView;
    private VideoConversionModel mExtra;
    private View mBackView;
    /**
     * Voice player and backing-music player; playSound replaces both, and they stay null until its
     * first call.
     */
    private MediaPlayer mAudioMediaPlayer, mMusicPlayer;
    private View mSaveLayout;


    @Override
    protected String getActivityName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Applied before super.onCreate, so the fullscreen flag is already on the window when the
        // content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_PREVIEW_VIDEO_VIEW[0], AmplitudeEvents.EVENT_PREVIEW_VIDEO_VIEW[1]);
        mSaveToGalleryView = findViewById(R.id.save_to_gallery);
        mAutoTunnedView = findViewById(R.id.auto_tunned_layout);
        mVideoView = findViewById(R.id.video_view);
        mShareView = findViewById(R.id.share);
        mBackView = findViewById(R.id.back);
        // Rebuilds the model that openActivity serialized; all playback paths and the hand-off to
        // ActivityVideoTitle read from this object.
        mExtra = InjectUtils.getGsonObj().fromJson(getIntent().getStringExtra(VIDEO_MODEL_URL), VideoConversionModel.class);
        mAutoTunnedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_AUTOTUNE_CLICKED[0], AmplitudeEvents.EVENT_AUTOTUNE_CLICKED[1]);
                // Auto-tune chooses between two separate voice tracks, which play only in
                // headphone mode, so without headphones the toggle is refused and the flag left
                // unchanged.
                if (!mExtra.isHeadphonesConnected()) {
                    AppUtils.showMsgDialog(ActivityPreview.this, getString(R.string.app_name), "auto tune is available only with headphones", null);
                    return;
                }
                toggleAutoTunned();
            }
        });


        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_SHARE_CLICKED[0], AmplitudeEvents.EVENT_SHARE_CLICKED[1]);
                // The positive button stops all playback and opens the title screen with the
                // current model; the negative button only closes the dialog.
                AppUtils.showMsgDialogwithno(ActivityPreview.this, getString(R.string.app_name), "Sharing needs to save video in private/public feeds, do you want to upload this rap?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                stop();
                                ActivityVideoTitle.openActivity(ActivityPreview.this, mExtra);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });

            }
        });

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_BACK_CLICKED[0], AmplitudeEvents.EVENT_BACK_CLICKED[1]);
                // Discards the recorded clips before closing, so backing out abandons this take.
                RaplyUtils.clearRecordedVideos();
                finish();
            }
        });

        // Same confirmation flow as share: saving is only offered through the upload path in
        // ActivityVideoTitle.
        mSaveToGalleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_SAVE_CLICKED[0], AmplitudeEvents.EVENT_SAVE_CLICKED[1]);
                AppUtils.showMsgDialogwithno(ActivityPreview.this, getString(R.string.app_name), "Saving to gallery requires to save video in private/public feeds, do you want to upload this rap?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                stop();
                                ActivityVideoTitle.openActivity(ActivityPreview.this, mExtra);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });

            }
        });


        mSaveLayout = findViewById(R.id.saved);
        mSaveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike share and save, this goes straight to the title screen with no dialog and
                // no explicit stop; onPause then stops playback.
                RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_NEXT_CLICKED[0], AmplitudeEvents.EVENT_NEXT_CLICKED[1]);
                ActivityVideoTitle.openActivity(ActivityPreview.this, mExtra);
            }
        });
    }

    /**
     * Rebuilds playback from scratch on each call: the video view loops the merged file from the
     * start, and in headphone mode the video is muted while playSound plays the voice chosen by
     * the auto-tune flag together with the music. Any exception is shown as a toast.
     */
    private void play() {
        try {
            Log.e("path", mExtra.getMergedRapWithOriginalVoiceVideoPath());
            mVideoView.requestFocus();
            mVideoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
            mVideoView.setDataSource(mExtra.getMergedRapWithOriginalVoiceVideoPath());
            mVideoView.setLooping(true);
            mVideoView.seekTo(0);
            // On each completion, re-creates both audio players so voice and music restart along
            // with the video loop; skipped without headphones, because then the video's own sound
            // is used.
            mVideoView.setOnCompleteListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!mExtra.isHeadphonesConnected()) return;
                    String path = mExtra.isAutoTunningEnabled() ? mExtra.getFilteredAudioPath() : mExtra.getOriginalAudioPath();
                    playSound(path);
                }
            });
            // Stops any voice left over from an earlier play call; the catch covers the null
            // player before the first playSound.
            try{
                mAudioMediaPlayer.stop();
            }catch (Exception e){}
            if (mExtra.isHeadphonesConnected()) {
                String path = mExtra.isAutoTunningEnabled() ? mExtra.getFilteredAudioPath() : mExtra.getOriginalAudioPath();
                playSound(path);

                mVideoView.setMuted(true);
            }
            mVideoView.play();

        } catch (Exception e) {
            e.printStackTrace();
            ViewUtils.showToast(e.getLocalizedMessage());

        }
    }


    /**
     * Releases and re-creates both players on every call. For example, with auto-tune on, the
     * voice comes from the filtered audio path at full volume, while the music always comes from
     * the rap audio path at half volume, and both loop. Each step has its own try, so a failure on
     * the voice side still lets the music start.
     */
    public void playSound(String path) {
        try {
            // The player is null on the first call; the exception is printed and creation
            // continues.
            mAudioMediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.e("voice-path:", path + "");
            mAudioMediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(path)));
            mAudioMediaPlayer.setVolume(1, 1);
            mAudioMediaPlayer.setLooping(true);
            mAudioMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //play music

        try {
            mMusicPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mMusicPlayer = MediaPlayer.create(this, Uri.fromFile(new File(mExtra.getRapAudioPath())));
            mMusicPlayer.setVolume(0.5f, 0.5f);
            mMusicPlayer.setLooping(true);
            mMusicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // pre-invert so that toggleAutoTunned restores the current state and restarts playback
        mExtra.setAutoTunningEnabled(!mExtra.isAutoTunningEnabled());
        toggleAutoTunned();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops video, voice and music whenever the screen leaves the foreground; onResume
        // rebuilds them.
        stop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover a screen closed before playSound ever ran.
        if (mAudioMediaPlayer != null)
            mAudioMediaPlayer.release();
        if (mMusicPlayer != null)
            mMusicPlayer.release();
    }

    /**
     * Each stop sits in its own try, so a null or failing player does not keep the others from
     * stopping.
     */
    private void stop() {

        try {
            mVideoView.stop();
        } catch (Exception e) {
        }
        try {
            mAudioMediaPlayer.stop();
        } catch (Exception e) {
        }
        try {
            mMusicPlayer.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Flips the auto-tune flag, dims the button to half opacity when off and full opacity when on,
     * then restarts playback so the other voice track takes effect. Example: a true flag becomes
     * false with alpha 0.5.
     */
    private void toggleAutoTunned() {

        if (mExtra.isAutoTunningEnabled()) {
            mAutoTunnedView.setAlpha(0.5f);
            mExtra.setAutoTunningEnabled(false);
        } else {
            mAutoTunnedView.setAlpha(1f);
            mExtra.setAutoTunningEnabled(true);
        }
        play();
    }


    /**
     * Empty override of the base click handler; this screen attaches its own listeners in
     * onCreate.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Serializes the model with the shared Gson instance under the bundle key that onCreate reads
     * back.
     */
    public static void openActivity(Activity activity, VideoConversionModel obj) {
        Bundle bundle = new Bundle();
        bundle.putString(VIDEO_MODEL_URL, InjectUtils.getGsonObj().toJson(obj, VideoConversionModel.class));
        ActivityUtils.openActivity(activity, ActivityPreview.class, bundle);
    }


}
