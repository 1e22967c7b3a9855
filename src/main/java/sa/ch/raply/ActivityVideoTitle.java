/*
 * Lets the user give a recorded video a title and choose private or public saving before the
 * upload. onCreate decodes the conversion model from its JSON extra, shows a thumbnail of the
 * merged video, forces the keyboard onto the title field and attaches a login fragment to a bottom
 * sheet. Each save button stores the title and the visibility on the model. A user who is not
 * logged in gets the login sheet first, and onLoginComplete resumes with uploadVideo. uploadVideo
 * starts ServiceUploadContentV1 and moves on to the feed screen.
 */
package sa.ch.raply;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import sa.talrolor.base.component.BaseSimpleActivity;
import sa.talrolor.base.retrofit.LoginModel;
import sa.talrolor.base.utils.ActivityUtils;
import sa.talrolor.base.utils.FontUtils;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.KeyboardUtil;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.UserAuth;
import sa.talrolor.base.view.utils.ViewUtils;
import sa.ch.raply.fragments.FragmentLogin;
import sa.ch.raply.interfaces.ILoginFragmentCallBack;
import sa.ch.raply.model.VideoConversionModel;
import sa.ch.raply.utils.AmplitudeEvents;
import sa.ch.raply.utils.RaplyUtils;

public class ActivityVideoTitle extends BaseSimpleActivity implements ILoginFragmentCallBack {

    private static final String VIDEO_MODEL_URL = "VIDEO_MODEL_URL";

    @BindView(R.id.screenshot_imgview)
    ImageView mThumbImageView;

    @BindView(R.id.back_button)
    ImageView mBackView;

    @BindView(R.id.editext)
    EditText mPostNameEditText;

    @BindView(R.id.save_privately)
    TextView mSavePrivately;

    @BindView(R.id.save_publicly)
    TextView mSavePublicly;

    @BindView(R.id.bottom_sheet)
    FrameLayout layoutBottomSheet;


    /**
     * The click handlers and uploadVideo share this model. Its public flag and title are set
     * before the upload service receives it.
     */
    private VideoConversionModel mExtra;

    /**
     * The title is read at click time. Text typed after the login sheet opens is not picked up by
     * the upload that onLoginComplete starts.
     */
    private String mVideoTitle;

    private FragmentLogin mFragmentLogin;

    BottomSheetBehavior sheetBehavior;

    public static void openActivity(ActivityPreview activity, VideoConversionModel conversion) {
        Bundle bundle = new Bundle();
        // The model travels as JSON under VIDEO_MODEL_URL, and onCreate decodes it with the same
        // Gson instance.
        bundle.putString(VIDEO_MODEL_URL, InjectUtils.getGsonObj().toJson(conversion, VideoConversionModel.class));
        ActivityUtils.openActivity(activity, ActivityVideoTitle.class, bundle);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_title);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);

        FontUtils.applyAppFontBold(mPostNameEditText);

        String json = getIntent().getStringExtra(VIDEO_MODEL_URL);
        mExtra = InjectUtils.getGsonObj().fromJson(json, VideoConversionModel.class);
        // Defaults to public, and each save button sets the flag again before any upload.
        mExtra.setIsPublic(true);

        // createVideoThumbnail returns null when it cannot read a frame, and then the image view
        // is left empty.
        Bitmap bMap = ThumbnailUtils.createVideoThumbnail(mExtra.getMergedRapWithOriginalVoiceVideoPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        mThumbImageView.setImageBitmap(bMap);


        registerClick(mBackView, mSavePrivately, mSavePublicly);

        KeyboardUtil.showForcelyHacked(mPostNameEditText);
        // Must run after ButterKnife.bind, since it needs the bound bottom-sheet layout. It must
        // also run before any save click, because openLoginSheet uses mFragmentLogin and
        // sheetBehavior.
        configBottomSheet();
    }

    @Override
    protected String getActivityName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onClick(View v) {
        if (v == mSavePrivately) {
            KeyboardUtil.hide(mPostNameEditText);
            mVideoTitle = ViewUtils.getText(mPostNameEditText);
            mExtra.setIsPublic(false);
            // The upload waits for login. onLoginComplete then calls uploadVideo with the title
            // and flag already stored above.
            if (!UserAuth.isLogin()) {
                openLoginSheet(true);
                return;
            }

            uploadVideo();
        } else if (v == mSavePublicly) {
            KeyboardUtil.hide(mPostNameEditText);
            mVideoTitle = ViewUtils.getText(mPostNameEditText);
            mExtra.setIsPublic(true);
            if (!UserAuth.isLogin()) {
                openLoginSheet(true);
                return;
            }
            uploadVideo();
        } else if (v == mBackView) {
            finish();
        }
    }

    private void uploadVideo() {
        mExtra.setTitle(mVideoTitle);
        // The same isPublic flag picks the public or the private event pair and is sent to the
        // service, so the logged event matches the upload.
        RaplyUtils.logAmpEvent(mExtra.isPublic() ? AmplitudeEvents.EVENT_PUBLIC_CLICKED[0] : AmplitudeEvents.EVENT_PRIVATE_CLICKED[0], mExtra.isPublic() ? AmplitudeEvents.EVENT_PUBLIC_CLICKED[1] : AmplitudeEvents.EVENT_PRIVATE_CLICKED[1]);
        ServiceUploadContentV1.startUpload(this, mExtra);
        // Passes !isPublic, so this argument is true when the video is private.
        ActivityFeeds.openActivity(this, !mExtra.isPublic());
    }


    private void configBottomSheet() {
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // An existing fragment is reused, so repeated calls keep a single instance in the sheet.
        if (ObjectUtils.isNull(mFragmentLogin)) {
            mFragmentLogin = FragmentLogin.newInstance(ActivityVideoTitle.this);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.bottom_sheet, mFragmentLogin).commitAllowingStateLoss();
    }

    private void openLoginSheet(boolean flag) {
        // The save buttons pass true and dismissSheet passes false.
        mFragmentLogin.open(sheetBehavior, flag);
    }

    @Override
    public void onLoginComplete(LoginModel model) {
        uploadVideo();
    }

    @Override
    public void dismissSheet() {
        openLoginSheet(false);
    }
}
