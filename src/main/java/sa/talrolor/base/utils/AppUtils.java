package sa.talrolor.base.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Debug log line; a null message is logged as "null".
     */
    public static void logEvent(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * One OK button. A null listener just closes the dialog.
     */
    public static void showMsgDialog(Context context, String title, String msg, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }

    /**
     * OK (yes) and Cancel (no) buttons, each with its own listener.
     */
    public static void showMsgDialogwithno(Context context, String title, String msg, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, yesListener)
                .setNegativeButton(android.R.string.cancel, noListener)
                .show();
    }
}
