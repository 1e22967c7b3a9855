// Stand-in for tyrantgit's HeartLayout (tyrantgit.widget.HeartLayout, not served): a RelativeLayout in
// which addHeart shows a heart of the given colour at the bottom centre that rises, grows and fades out,
// and is removed when its animation ends.
package tyrantgit.widget;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class HeartLayout extends RelativeLayout {

    private static final int HEART_SIZE_DP = 32;
    private static final long ANIMATION_DURATION_MS = 2500;

    public HeartLayout(Context context) {
        super(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart(int color) {
        final View heart = new View(getContext());
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(heartPath(), 1f, 1f));
        drawable.getPaint().setColor(color);
        heart.setBackground(drawable);
        int size = Math.round(HEART_SIZE_DP * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);
        heart.setScaleX(0.6f);
        heart.setScaleY(0.6f);
        heart.animate()
                .translationY(-0.8f * Math.max(getHeight() - size, size))
                .scaleX(1.2f)
                .scaleY(1.2f)
                .alpha(0f)
                .setDuration(ANIMATION_DURATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(heart);
                    }
                });
    }

    /**
     * A heart in a 1 x 1 box, tip at the bottom.
     */
    private static Path heartPath() {
        Path path = new Path();
        path.moveTo(0.5f, 0.3f);
        path.cubicTo(0.5f, 0.05f, 0.05f, 0f, 0.05f, 0.35f);
        path.cubicTo(0.05f, 0.6f, 0.35f, 0.75f, 0.5f, 0.95f);
        path.cubicTo(0.65f, 0.75f, 0.95f, 0.6f, 0.95f, 0.35f);
        path.cubicTo(0.95f, 0f, 0.5f, 0.05f, 0.5f, 0.3f);
        path.close();
        return path;
    }
}
