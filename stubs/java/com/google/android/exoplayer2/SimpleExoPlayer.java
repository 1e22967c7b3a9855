// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.SimpleExoPlayer (not served at this API).
// A plain player: it decodes nothing, it records what it is given (media source, playWhenReady, repeat
// mode, window and position) and reports its state to its listeners on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> mListeners = new ArrayList<>();
    private MediaSource mMediaSource;
    private int mPlaybackState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private int mRepeatMode;
    private int mWindowIndex;
    /** Position at mPositionSinceMs; it advances with the clock while the player is playing. */
    private long mPositionMs;
    private long mPositionSinceMs = SystemClock.elapsedRealtime();

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The source is taken at once and the player buffers; READY follows on the main looper, as
     * long as the same source is still prepared then.
     */
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            mWindowIndex = 0;
            mPositionMs = 0;
            mPositionSinceMs = SystemClock.elapsedRealtime();
        }
        mMediaSource = mediaSource;
        setPlaybackState(STATE_BUFFERING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMediaSource == mediaSource && mPlaybackState == STATE_BUFFERING)
                    setPlaybackState(STATE_READY);
            }
        });
    }

    public MediaSource getMediaSource() {
        return mMediaSource;
    }

    @Override
    public int getPlaybackState() {
        return mPlaybackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady)
            return;
        mPositionMs = getCurrentPosition();
        mPositionSinceMs = SystemClock.elapsedRealtime();
        mPlayWhenReady = playWhenReady;
        notifyListeners();
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        mRepeatMode = repeatMode;
    }

    public int getRepeatMode() {
        return mRepeatMode;
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(mWindowIndex, positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        mWindowIndex = windowIndex;
        mPositionMs = positionMs;
        mPositionSinceMs = SystemClock.elapsedRealtime();
    }

    @Override
    public long getCurrentPosition() {
        if (mPlaybackState == STATE_READY && mPlayWhenReady)
            return mPositionMs + SystemClock.elapsedRealtime() - mPositionSinceMs;
        return mPositionMs;
    }

    @Override
    public int getCurrentWindowIndex() {
        return mWindowIndex;
    }

    /**
     * The player keeps its last position for reading but drops its source and listeners, and
     * reports nothing more.
     */
    @Override
    public void release() {
        mPositionMs = getCurrentPosition();
        mPlaybackState = STATE_IDLE;
        mMediaSource = null;
        mListeners.clear();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setPlaybackState(int playbackState) {
        if (mPlaybackState == playbackState)
            return;
        mPositionMs = getCurrentPosition();
        mPositionSinceMs = SystemClock.elapsedRealtime();
        mPlaybackState = playbackState;
        notifyListeners();
    }

    private void notifyListeners() {
        for (EventListener listener : new ArrayList<>(mListeners))
            listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
    }
}
