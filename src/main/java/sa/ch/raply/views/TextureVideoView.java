package sa.ch.raply.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * TextureView that plays a local video file with a MediaPlayer. Playback starts once both the
 * surface and the prepared player exist, so play() may be called before either is ready.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleType {
        // Fills the view keeping the video's aspect ratio; what falls outside is cropped.
        CENTER_CROP
    }

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private ScaleType mScaleType;
    private boolean mIsDataSourceSet;
    private boolean mIsVideoPrepared;
    private boolean mIsPlayCalled;
    // Position to seek to once prepared; seeking an unprepared player is an illegal state.
    private int mSeekPosition;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    /**
     * Replaces whatever was loaded before; the previous playback stops.
     */
    public void setDataSource(String path) throws IOException {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mIsVideoPrepared = true;
                    mp.seekTo(mSeekPosition);
                    if (mIsPlayCalled) {
                        mp.start();
                    }
                }
            });
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    updateTextureViewSize(width, height);
                }
            });
        } else {
            mMediaPlayer.reset();
        }
        mIsVideoPrepared = false;
        mIsPlayCalled = false;
        mSeekPosition = 0;
        mMediaPlayer.setDataSource(path);
        mIsDataSourceSet = true;
        // Without a surface yet, onSurfaceTextureAvailable prepares the player.
        if (mSurface != null) {
            prepare();
        }
    }

    private void prepare() {
        mMediaPlayer.setSurface(mSurface);
        if (!mIsVideoPrepared) {
            mMediaPlayer.prepareAsync();
        }
    }

    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    public void seekTo(int milliseconds) {
        mSeekPosition = milliseconds;
        if (mIsVideoPrepared) {
            mMediaPlayer.seekTo(milliseconds);
        }
    }

    public void setOnCompleteListener(MediaPlayer.OnCompletionListener listener) {
        mMediaPlayer.setOnCompletionListener(listener);
    }

    public void setMuted(boolean muted) {
        float volume = muted ? 0f : 1f;
        mMediaPlayer.setVolume(volume, volume);
    }

    public void play() {
        mIsPlayCalled = true;
        if (mIsVideoPrepared) {
            mMediaPlayer.start();
        }
    }

    /**
     * A stopped player must be prepared again, which happens on the next setDataSource or surface.
     */
    public void stop() {
        mIsPlayCalled = false;
        if (mIsVideoPrepared) {
            mMediaPlayer.stop();
            mIsVideoPrepared = false;
        }
    }

    /**
     * The texture is stretched to the view; for CENTER_CROP the frame is scaled back to the video's
     * aspect ratio, just large enough to cover the view, around the view's centre.
     */
    private void updateTextureViewSize(int videoWidth, int videoHeight) {
        if (mScaleType != ScaleType.CENTER_CROP || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float scale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mIsDataSourceSet) {
            prepare();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (mMediaPlayer != null) {
            updateTextureViewSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player lives as long as the view is in a window.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mIsDataSourceSet = false;
            mIsVideoPrepared = false;
        }
    }
}
