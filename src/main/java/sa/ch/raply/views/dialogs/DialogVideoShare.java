/*
 * A bottom sheet for sharing an uploaded VideoServerModel to Facebook, Messenger, Instagram feed
 * or Stories, or as a generic text link. show builds and displays the sheet, binds its views,
 * fills the header and thumbnail, and registers a Facebook ShareDialog on the supplied
 * CallbackManager. Clicks go to onClick. Cancel dismisses the sheet, and "more" shares a stream
 * link. Any other button first makes sure the MP4 exists in public DCIM, downloading it with
 * DialogDownloadVideo if it is missing. share then builds a FileProvider URI and branches on the
 * clicked view. Each action logs an analytics event.
 */
package sa.ch.raply.views.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.AppUtils;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.SystemIntents;
import sa.talrolor.base.utils.UnitUtils;
import sa.talrolor.base.view.utils.ViewUtils;
import sa.ch.raply.R;
import sa.ch.raply.utils.AmplitudeEvents;
import sa.ch.raply.utils.RaplyUtils;

public class DialogVideoShare implements View.OnClickListener {
    @BindView(R.id.messenger)
    View mMessagerView;
    @BindView(R.id.more)
    View mMoreView;
    @BindView(R.id.facebook)
    View mFacebookView;
    @BindView(R.id.instagram)
    View mInstagramView;
    @BindView(R.id.stories)
    View mInstaStoriesView;
    @BindView(R.id.cancel)
    View mCancelView;
    @BindView(R.id.video_preview)
    ImageView mVideoPreview;
    @BindView(R.id.header)
    TextView mHeaderLabelView;
    @BindView(R.id.uploaded)
    TextView mUploadedLabelView;
    /**
     * Its owner activity is set in show and later read to start intents and the download dialog,
     * so no separate activity reference is kept.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private CallbackManager callbackManager;
    private DialogInterface.OnDismissListener dismissListener;
    private VideoServerModel mVideoServerModel;
    /**
     * Created only when the video file is missing locally.
     */
    private DialogDownloadVideo mDownloadDialog;
    private ShareDialog mFacebookShareDialog;
    /**
     * Selects the upload-success header and shows the "uploaded" label; otherwise the header shows
     * the video title.
     */
    private boolean mIsOpenForUpload;

    public DialogVideoShare(VideoServerModel videoServerModel, CallbackManager callbackManager, DialogInterface.OnDismissListener dismissListener, boolean openForUpload) {
        mVideoServerModel = videoServerModel;
        this.callbackManager = callbackManager;
        this.dismissListener = dismissListener;
        mIsOpenForUpload = openForUpload;
    }

    public void show(Activity activity) {
        // Logs entries 0 and 6 of SHARE_VIDEO_UPLOAD whenever the sheet opens; the buttons pair
        // entry 0 with entries 1 to 5.
        RaplyUtils.logAmpEvent(
                AmplitudeEvents.SHARE_VIDEO_UPLOAD[0],
                AmplitudeEvents.SHARE_VIDEO_UPLOAD[6]
        );
        mBottomSheetDialog = new BottomSheetDialog(activity);
        final View sheetView = activity.getLayoutInflater().inflate(R.layout.dialog_video_share, null);
        // Must be set before any click, because onClick and share read the activity only from the
        // dialog.
        mBottomSheetDialog.setOwnerActivity(activity);
        mBottomSheetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mBottomSheetDialog.setContentView(sheetView);
        if (dismissListener != null) {
            mBottomSheetDialog.setOnDismissListener(dismissListener);
        }
        mBottomSheetDialog.show();
        // Binding searches the content view set above, so initUi must follow setContentView.
        initUi();

        mFacebookShareDialog = new ShareDialog(activity);
        // Share results are delivered through the supplied CallbackManager to this callback;
        // errors are also shown as a toast.
        mFacebookShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                AppUtils.logEvent("facebook-shared");

            }

            @Override
            public void onCancel() {
                AppUtils.logEvent("facebook-onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                AppUtils.logEvent(error.getMessage() + "asd");
                ViewUtils.showToast(error.getLocalizedMessage());
            }
        });
    }

    private void initUi() {
        ButterKnife.bind(this, mBottomSheetDialog);
        mMessagerView.setOnClickListener(this);
        mMoreView.setOnClickListener(this);
        mInstagramView.setOnClickListener(this);
        mInstaStoriesView.setOnClickListener(this);
        mFacebookView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);

        if (mIsOpenForUpload) {
            mUploadedLabelView.setVisibility(View.VISIBLE);
            mHeaderLabelView.setText("Get more views and likes by\nsharing your video");
        } else {
            mUploadedLabelView.setVisibility(View.GONE);
            mHeaderLabelView.setText("Share! " + mVideoServerModel.getVideoTitle());
        }
        // Loads the thumbnail with a 5 dp corner radius and zero margin.
        InjectUtils.getImageLoader().getRequestObj(null)
                .load(mVideoServerModel.getThumbUrl(), mVideoPreview, new RoundedCornersTransformation(UnitUtils.dpToPx(5), 0));


    }

    @Override
    public void onClick(final View v) {
        // Buttons are matched by identity against the bound views.
        if (mCancelView == v) {
            mBottomSheetDialog.dismiss();
            return;
        }
        if (mMoreView == v) {
            RaplyUtils.logAmpEvent(
                    AmplitudeEvents.SHARE_VIDEO_UPLOAD[0],
                    AmplitudeEvents.SHARE_VIDEO_UPLOAD[1]
            );
            final String link = String.format("http://stream.videoshare.example/?data=%s&watermark=1", mVideoServerModel.getVideoPrefix());
            // The user id is cut at the first "@", so only its leading part appears in the text;
            // an id without "@" is used whole.
            SystemIntents.share(mBottomSheetDialog.getOwnerActivity(), String.format(
                    mBottomSheetDialog.getOwnerActivity().getString(R.string.video_sharing_text),
                    mVideoServerModel.getUserId().split("@")[0],
                    link), "text/plain", Uri.parse(link), 1);
            mBottomSheetDialog.dismiss();
            return;
        }
        // the video file has to be available locally before it can be shared
        final File destinationPath = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), mVideoServerModel.getVideoPrefix() + ".mp4");
        // Only the file's existence is checked. A file already in DCIM under "<prefix>.mp4" is
        // shared as is, with no new download.
        if (!destinationPath.exists()) {
            // On success the same clicked view v is passed to share. On error a toast appears and
            // the sheet stays open.
            mDownloadDialog = new DialogDownloadVideo(mVideoServerModel.getDownloadUrl(), destinationPath, new DialogDownloadVideo.IDownloadComplete() {
                @Override
                public void onDownloadComplete(final String errorMessage, final String path) {
                    if (!ObjectUtils.isNull(errorMessage)) {
                        ViewUtils.showToast(errorMessage);
                    } else {
                        share(v, path);
                    }
                }
            });
            mDownloadDialog.show(mBottomSheetDialog.getOwnerActivity());
        } else {
            share(v, destinationPath.getAbsolutePath());
        }

    }

    private void share(final View v, final String path) {
        // The authority must match a FileProvider declaration, and the file must lie under that
        // provider's configured paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(InjectUtils.getAppContext(), "sa.ch.raply.provider", new File(path));
        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(uri)
                .build();

        final ShareVideoContent content = new ShareVideoContent.Builder().setVideo(video).build();
        // This check is separate from the else-if chain below. Since v equals only one bound view,
        // at most one branch runs either way.
        if (v == mFacebookView) {
            RaplyUtils.logAmpEvent(
                    AmplitudeEvents.SHARE_VIDEO_UPLOAD[0],
                    AmplitudeEvents.SHARE_VIDEO_UPLOAD[2]
            );
            mFacebookShareDialog.show(content);
        }
        if (v == mMessagerView) {
            RaplyUtils.logAmpEvent(
                    AmplitudeEvents.SHARE_VIDEO_UPLOAD[0],
                    AmplitudeEvents.SHARE_VIDEO_UPLOAD[3]
            );
            MessageDialog.show(mBottomSheetDialog.getOwnerActivity(), content);
        } else if (v == mInstagramView) {
            RaplyUtils.logAmpEvent(
                    AmplitudeEvents.SHARE_VIDEO_UPLOAD[0],
                    AmplitudeEvents.SHARE_VIDEO_UPLOAD[4]
            );
            // The intent is aimed at the Instagram package. Its resolved activity is then set
            // explicitly, or a toast appears if nothing matches.
            boolean isInstalled = false;
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setPackage("com.instagram.android");
            // Lets the receiving app read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PackageManager packManager = mBottomSheetDialog.getOwnerActivity().getPackageManager();
            List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resolvedInfoList) {
                if (resolveInfo.activityInfo.packageName.startsWith("com.instagram.android")) {
                    shareIntent.setClassName(
                            resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name
                    );
                    isInstalled = true;
                    break;
                }
            }
            if (isInstalled) {
                mBottomSheetDialog.getOwnerActivity().startActivity(shareIntent);
            } else {
                ViewUtils.showToast("Instagram App is not installed");
            }
        } else if (v == mInstaStoriesView) {
            RaplyUtils.logAmpEvent(
                    AmplitudeEvents.SHARE_VIDEO_UPLOAD[0],
                    AmplitudeEvents.SHARE_VIDEO_UPLOAD[5]
            );
            // The Stories intent carries the same stream link as "more" in its content_url extra.
            // It starts only if some activity resolves it; otherwise nothing launches.
            final String link = String.format("http://stream.videoshare.example/?data=%s&watermark=1", mVideoServerModel.getVideoPrefix());
            Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
            intent.setDataAndType(uri, "video/mp4");
            // setFlags replaces all flags, so only the read grant is set.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("content_url", link);
            Activity activity = mBottomSheetDialog.getOwnerActivity();
            if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                activity.startActivityForResult(intent, 0);
            }
        }
        // The sheet is dismissed after every branch, including when Instagram is not installed or
        // Stories does not resolve.
        mBottomSheetDialog.dismiss();
    }

}
