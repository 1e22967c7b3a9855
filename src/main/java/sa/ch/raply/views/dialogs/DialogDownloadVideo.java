/*
 * Downloads a file from a URL to a destination File while a non-cancelable dialog shows percent
 * progress, then reports the result through IDownloadComplete. show must be called first. It
 * builds the dialog, binds the progress label, and builds a Retrofit whose OkHttp client wraps
 * each response body in a ProgressResponseBody. Only then does it start the request. Each finished
 * attempt reports once, with either an error message or the saved path, and dismisses the dialog.
 * If the request gets a 404 and the URL contains the watermark suffix, the suffix is stripped and
 * the request is sent again.
 */
package sa.ch.raply.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import sa.talrolor.base.retrofit.ProgressResponseBody;
import sa.talrolor.base.retrofit.client.ApiDelegates;
import sa.talrolor.base.utils.AppUtils;
import sa.talrolor.base.utils.InjectUtils;
import sa.ch.raply.R;
import sa.ch.raply.utils.RaplyUtils;

class DialogDownloadVideo {
    /**
     * Target file the response body is written to; its absolute path is what a successful download
     * reports.
     */
    private final File desctinationPath;
    private final IDownloadComplete iDownloadComplete;
    /**
     * Not final because the 404 retry rewrites it before issuing the next request.
     */
    private String downloadUrl;
    private Dialog mDownloadDialog;
    private Activity mActivity;
    /**
     * A TextView holding text such as "42%"; ButterKnife assigns it in show, so it is null until
     * then.
     */
    @BindView(R.id.progress_bar)
    TextView mProgressBar;
    private Retrofit mRetrofit;

    public DialogDownloadVideo(String downloadUrl, File desctinationPath, IDownloadComplete iDownloadComplete) {
        this.downloadUrl = downloadUrl;
        this.desctinationPath = desctinationPath;
        this.iDownloadComplete = iDownloadComplete;
    }

    public void show(final Activity activity) {
        mActivity = activity;
        mDownloadDialog = new Dialog(activity);
        // Back presses and outside touches can't close the dialog, so only the response and
        // failure callbacks below dismiss it.
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDownloadDialog.setContentView(R.layout.dialog_download);
        mDownloadDialog.show();
        // Binding looks views up through the dialog, so it must follow setContentView.
        ButterKnife.bind(this, mDownloadDialog);
        // The interceptor built here reads mActivity and mProgressBar when progress arrives, so
        // both are set before the request starts.
        mRetrofit = getRetrofit();
        initUi();
    }

    private void initUi() {
        // downloadUrl is read on every call, so a retry uses the stripped URL.
        Call<ResponseBody> call = mRetrofit.create(ApiDelegates.class).downloadBeats(downloadUrl);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The body is written to disk before the callback runs, so the reported path
                    // already holds the full file.
                    RaplyUtils.saveStream(response.body(), desctinationPath);
                    iDownloadComplete.onDownloadComplete(null, desctinationPath.getAbsolutePath());
                    mDownloadDialog.dismiss();
                } else if (response.code() == 404 && downloadUrl.contains(".mp4_finalized_watermark")) {
                    // retry without the watermarked suffix
                    downloadUrl = downloadUrl.replace(".mp4_finalized_watermark", "");
                    // Recursive retry. For example, "x/v.mp4_finalized_watermark" becomes "x/v".
                    // Because the new URL no longer contains the suffix, a second 404 falls to the
                    // error branch, so there is at most one retry.
                    initUi();
                } else {
                    try {
                        // Reading the error body can throw IOException. When it succeeds, the raw
                        // body text becomes the error message and the method returns early.
                        final String errorBody = response.errorBody().string();
                        AppUtils.logEvent(errorBody);
                        iDownloadComplete.onDownloadComplete(errorBody, null);
                        mDownloadDialog.dismiss();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Runs only when reading the error body above failed.
                    iDownloadComplete.onDownloadComplete("Error from server side with code: " + response.code(), null);
                    mDownloadDialog.dismiss();
                }
            }

            @Override
            public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                t.printStackTrace();
                // On a transport failure the message carries the throwable's localized text where
                // a status code would otherwise go.
                iDownloadComplete.onDownloadComplete("Error from server side with code: " + t.getLocalizedMessage(), null);
                mDownloadDialog.dismiss();
            }
        });
    }

    private Retrofit getRetrofit() {
        final OkHttpClient.Builder okHttpClient = InjectUtils.getNetworkClient().getOkHttpClient();
        // The builder comes from the shared network client, and this adds a progress interceptor
        // to it on every show call.
        okHttpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // The response body is replaced with a wrapper, so reading it in saveStream drives
                // the update callbacks.
                final okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), new ProgressResponseBody.OnAttachmentDownloadListener() {
                            // Per-response flag, so the content length is printed only before the
                            // first progress update.
                            boolean firstUpdate = true;

                            @Override
                            public void update(final long bytesRead, final long contentLength, final boolean done) {
                                if (done) {
                                    System.out.println("completed");
                                } else {
                                    if (firstUpdate) {
                                        firstUpdate = false;
                                        // A length of -1 means the server sent no Content-Length.
                                        if (contentLength == -1) {
                                            System.out.println("content-length: unknown");
                                        } else {
                                            System.out.format("content-length: %d\n", contentLength);
                                        }
                                    }

                                    System.out.println(bytesRead);
                                    // Integer division happens before rounding, so the result is
                                    // truncated. For example, 1000 of 3000 bytes gives 100000 /
                                    // 3000 = 33. An unknown or zero length always shows 0, which
                                    // also avoids dividing by zero.
                                    final int percent = contentLength > 0 ? Math.round(100 * bytesRead / contentLength) : 0;
                                    System.out.format("%d%% done\n", percent);
                                    // The label is updated through runOnUiThread, so it is touched
                                    // on the UI thread whichever thread reads the body; percent is
                                    // final so the Runnable can capture it.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgressBar.setText(percent + "%");
                                        }
                                    });
                                }
                            }
                        }))
                        .build();
            }
        });

        // Retrofit is built with the shared Gson instance and the client that carries the progress
        // interceptor.
        final Retrofit.Builder retrofit = InjectUtils.getNetworkClient().getRetrofitObject(InjectUtils.getGsonObj(), okHttpClient.build());
        return retrofit.build();
    }


    /**
     * In every shown call exactly one argument is non-null: path with a null error on success, or
     * an error message with a null path.
     */
    public interface IDownloadComplete {
        void onDownloadComplete(String errorMessage, String path);
    }
}
