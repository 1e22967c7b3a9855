package sa.ch.raply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.CallbackManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import sa.talrolor.base.component.BaseSimpleActivity;
import sa.talrolor.base.retrofit.LoginModel;
import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.ch.raply.adapter.AdapterMultiVideoDetails;
import sa.ch.raply.fragments.FragmentLogin;
import sa.ch.raply.fragments.FragmentVideos;
import sa.ch.raply.interfaces.ILoginFragmentCallBack;

/**
 * Pages through a list of videos, one FragmentVideos each, starting at the tapped one. It hosts the
 * login sheet and the Facebook callback manager the pages' share dialog uses.
 */
public class ActivityMultiVideoDetails extends BaseSimpleActivity implements ILoginFragmentCallBack {

    private static final String INDEX_IK = "INDEX_IK";

    //intent key holding the video list json
    private static final String VIDEOS_IK = "VIDEOS_IK";

    private ViewPager mViewPager;
    private AdapterMultiVideoDetails mAdapter;
    private BottomSheetBehavior sheetBehavior;
    private FragmentLogin mFragmentLogin;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_video_details);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created before any page can open the share dialog; onActivityResult forwards to it.
        callbackManager = CallbackManager.Factory.create();

        ArrayList<VideoServerModel> videos = InjectUtils.getGsonObj().fromJson(getIntent().getStringExtra(VIDEOS_IK),
                new TypeToken<ArrayList<VideoServerModel>>() {
                }.getType());

        mViewPager = findViewById(R.id.viewPager);
        mAdapter = new AdapterMultiVideoDetails(getSupportFragmentManager(), videos);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(getIntent().getIntExtra(INDEX_IK, 0));

        configBottomSheet();
    }

    /**
     * The list travels as Gson JSON, read back in onCreate.
     */
    public static void openActivity(Activity activity, int index, ArrayList<VideoServerModel> videos) {
        Intent intent = new Intent(activity, ActivityMultiVideoDetails.class);
        intent.putExtra(INDEX_IK, index);
        intent.putExtra(VIDEOS_IK, InjectUtils.getGsonObj().toJson(videos));
        activity.startActivity(intent);
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open comment list on the current page closes first.
        FragmentVideos fragment = (FragmentVideos) mAdapter.getItem(mViewPager.getCurrentItem());
        if (!fragment.isConsumeBackButton()) {
            super.onBackPressed();
        }
    }

    //bottom sheet config
    private void configBottomSheet() {
        FrameLayout layoutBottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        if (ObjectUtils.isNull(mFragmentLogin)) {
            mFragmentLogin = FragmentLogin.newInstance(this);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.bottom_sheet, mFragmentLogin).commitAllowingStateLoss();
    }

    //open or close login sheet; the pages call it when a guest likes or comments
    public void openLoginSheet(boolean isOpen) {
        mFragmentLogin.open(sheetBehavior, isOpen);
    }

    @Override
    public void onLoginComplete(LoginModel loginModel) {
        dismissSheet();
    }

    @Override
    public void dismissSheet() {
        openLoginSheet(false);
    }

    @Override
    protected String getActivityName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onClick(View v) {
    }
}
