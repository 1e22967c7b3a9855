// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ui.PlayerView (not served at this API): a
// FrameLayout with a black shutter in a content frame (the stand-in player renders no frames) and a
// buffering spinner shown while the attached player buffers with playWhenReady set.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout implements Player.EventListener {

    private final AspectRatioFrameLayout mContentFrame;
    private final ProgressBar mBufferingView;
    private Player mPlayer;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unlike ExoPlayer's PlayerView, this stub ignores the XML attributes and adds no video
        // surface and no playback controls: the content frame holds only the black shutter.
        mContentFrame = new AspectRatioFrameLayout(context);
        addView(mContentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View shutterView = new View(context);
        shutterView.setBackgroundColor(Color.BLACK);
        mContentFrame.addView(shutterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBufferingView = new ProgressBar(context);
        mBufferingView.setVisibility(View.GONE);
        addView(mBufferingView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setPlayer(Player player) {
        if (mPlayer == player)
            return;
        if (mPlayer != null)
            mPlayer.removeListener(this);
        mPlayer = player;
        if (player != null)
            player.addListener(this);
        updateBuffering();
    }

    public void setResizeMode(int resizeMode) {
        mContentFrame.setResizeMode(resizeMode);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateBuffering();
    }

    private void updateBuffering() {
        boolean buffering = mPlayer != null && mPlayer.getPlayWhenReady()
                && mPlayer.getPlaybackState() == Player.STATE_BUFFERING;
        mBufferingView.setVisibility(buffering ? View.VISIBLE : View.GONE);
    }
}
