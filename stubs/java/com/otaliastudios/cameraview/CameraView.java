// Stand-in for the cameraview fork's com.otaliastudios.cameraview.CameraView (the fork is not served): a
// plain device. The preview is black when closed, dark grey when open, under the tint of Camera1's
// current filter. takeVideo starts writing a real MP4 (VideoFile) and stopVideo, or close during a take,
// completes it and hands a VideoResult to the listeners. Listeners are called on the main looper.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private static final int PREVIEW_COLOR = Color.rgb(32, 32, 32);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> mListeners = new ArrayList<>();
    private Mode mMode = Mode.PICTURE;
    private boolean mIsOpen;
    private VideoFile mVideoFile;
    private boolean mIsSurfaceTextureEnabled;
    private SurfaceTexture mSurfaceTexture;
    private Camera mCamera;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void addCameraListener(CameraListener listener) {
        mListeners.add(listener);
    }

    public void open() {
        mIsOpen = true;
        Camera1.getInstance().setPreview(this);
        invalidate();
    }

    /**
     * A take still running is completed and delivered first.
     */
    public void close() {
        stopVideo();
        mIsOpen = false;
        Camera1.getInstance().clearPreview(this);
        invalidate();
    }

    public void destroy() {
        close();
        mListeners.clear();
    }

    public void takeVideo(File file) {
        if (!mIsOpen || mMode != Mode.VIDEO || mVideoFile != null) {
            dispatchError("Can not take a video: the camera is " + (mIsOpen ? "open" : "closed")
                    + ", in " + mMode + " mode" + (mVideoFile != null ? ", already taking a video" : ""));
            return;
        }
        try {
            mVideoFile = new VideoFile(file);
        } catch (IOException e) {
            dispatchError(e.getMessage());
        }
    }

    /**
     * Does nothing when no take is running.
     */
    public void stopVideo() {
        if (mVideoFile == null)
            return;
        VideoFile videoFile = mVideoFile;
        mVideoFile = null;
        try {
            final VideoResult result = new VideoResult(videoFile.finish());
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (CameraListener listener : new ArrayList<>(mListeners))
                        listener.onVideoTaken(result);
                }
            });
        } catch (IOException e) {
            dispatchError(e.getMessage());
        }
    }

    public void setEnableSurfaceTexture(boolean enable) {
        mIsSurfaceTextureEnabled = enable;
    }

    /**
     * The fork's path for a camera opened by the app: with the surface texture enabled, the
     * camera's preview runs into this view's texture at the given display rotation.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        mCamera = camera;
        if (!mIsSurfaceTextureEnabled)
            return;
        mSurfaceTexture = new SurfaceTexture(0);
        try {
            camera.setPreviewTexture(mSurfaceTexture);
            camera.setDisplayOrientation(degrees);
            camera.startPreview();
        } catch (IOException e) {
            dispatchError(e.getMessage());
        }
    }

    public void releaseSurfaceTexture() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    /**
     * Called after the app released the camera, so only the reference is dropped.
     */
    public void removeTexture() {
        mCamera = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsOpen) {
            canvas.drawColor(Color.BLACK);
            return;
        }
        canvas.drawColor(PREVIEW_COLOR);
        int tint = Camera1.getInstance().getFilterTint();
        if (tint != Color.TRANSPARENT)
            canvas.drawColor(tint);
    }

    private void dispatchError(String message) {
        final CameraException exception = new CameraException(message);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(mListeners))
                    listener.onCameraError(exception);
            }
        });
    }
}
