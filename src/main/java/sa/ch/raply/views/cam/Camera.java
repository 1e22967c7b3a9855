/*
 * A GLSurfaceView that, from either constructor, runs the same init step: it creates a GPUImage
 * attached to this view as its rendering surface and creates a Mapper1 instance.
 */
package sa.ch.raply.views.cam;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.otaliastudios.cameraview.Mapper1;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class Camera extends GLSurfaceView {

    private GPUImage mGPUImage;
    private Mapper1 mMapper;

    public Camera(final Context context) {
        super(context);
        init(context);
    }

    public Camera(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGPUImage = new GPUImage(context);
        mGPUImage.setGLSurfaceView(this);
        mMapper = new Mapper1();
    }

}
