/*
 * Base activity that sends clicks from registered views to the subclass's onClick and manages a
 * single progress dialog. The first showLoader call creates the dialog, and later calls reuse it
 * with a new message. hideLoader dismisses it only while it is showing. Every method here that
 * touches a view or the dialog catches exceptions and prints the stack trace instead of
 * rethrowing.
 */
package sa.talrolor.base.component;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import sa.talrolor.base.R;
import sa.talrolor.base.utils.InjectUtils;

public abstract class BaseSimpleActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressDialog mProgressDialog;

    @Override
    public abstract void onClick(View v);

    /**
     * Makes this activity the listener of each given view; a null entry throws inside the try, is
     * printed, and the loop goes on with the remaining views.
     */
    protected void registerClick(View... views) {
        for (View view : views) {
            try {
                view.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showLoader() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.setMessage("Loading...");
                mProgressDialog.show();
            } else {
                // Created on the first call, titled with the app name from the injected resources;
                // once the field is set, later calls take the branch above.
                mProgressDialog = ProgressDialog.show(this, InjectUtils.getResource().getString(R.string.app_name), "Loading...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showLoader(String msg) {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.setMessage(msg);
                mProgressDialog.show();
            } else {
                mProgressDialog = ProgressDialog.show(this, InjectUtils.getResource().getString(R.string.app_name), msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoader() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected abstract String getActivityName();
}
