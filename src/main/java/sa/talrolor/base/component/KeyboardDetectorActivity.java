/*
 * Detects the soft keyboard showing or hiding by comparing the window's visible height across
 * layout passes, and reports it through the onShowKeyboard and onHideKeyboard hooks, which do
 * nothing unless overridden. Subclasses supply the root view id and call attachKeyboardListeners
 * once that view is in the layout. The root listener fires once and installs a decor-view listener
 * that compares each visible height with the previous one.
 */
package sa.talrolor.base.component;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public abstract class KeyboardDetectorActivity extends BaseSimpleActivity {

    private ViewGroup rootLayout;

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Guards attachKeyboardListeners so the root listener is added at most once, and tells
     * onDestroy whether there is anything to remove.
     */
    private boolean keyboardListenersAttached = false;

    public KeyboardDetectorActivity() {

        // Built in the constructor but registered only by attachKeyboardListeners, after
        // rootLayout, which this listener dereferences, has been assigned.
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once: the decor-view listener below then follows every later layout pass.
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final View decorView = getWindow().getDecorView();

                decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Zero until the first pass, so the first measurement only records a baseline
                    // and fires no callback.
                    private int lastVisibleDecorViewHeight;
                    private final Rect windowVisibleDisplayFrame = new Rect();


                    @Override
                    public void onGlobalLayout() {
                        decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);

                        final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                        if (lastVisibleDecorViewHeight != 0) {

                            // a change of more than 150 px in visible height is taken as the keyboard toggling
                            if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                                Log.d("KeyboardDetector", "SHOW");
                                // E.g. previous 1800, now 1000: 1800 > 1000 + 150, so show is
                                // reported with the new visible height 1000.
                                onShowKeyboard(visibleDecorViewHeight);
                            } else if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
                                Log.d("KeyboardDetector", "HIDE");
                                // E.g. previous 1000, now 1800: 1000 + 150 < 1800, so hide is
                                // reported; a change of 150 px or less in either direction fires
                                // nothing.
                                onHideKeyboard();
                            }
                        }

                        // Updated on every pass, including the first, so each comparison is
                        // against the layout just before it.
                        lastVisibleDecorViewHeight = visibleDecorViewHeight;
                    }
                });

            }

        };


    }

    protected abstract int getRootId();

    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        // If the id is not in the current layout, findViewById returns null and the next line
        // throws.
        rootLayout = findViewById(getRootId());

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (keyboardListenersAttached) {
            // Removes the one-shot root listener in case no layout pass ran before destruction.
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * Receives the new visible window height, not the keyboard height.
     */
    protected void onShowKeyboard(int height) {

    }

    protected void onHideKeyboard() {

    }
}
