package sa.talrolor.base.utils;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void show(View view) {
        view.requestFocus();
        InjectUtils.getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hide(View view) {
        InjectUtils.getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * For screens that open with the field focused: showSoftInput is ignored before the window
     * has focus, so the keyboard is toggled on by force instead.
     */
    public static void showForcelyHacked(View view) {
        view.requestFocus();
        InjectUtils.getInputMethodManager().toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
