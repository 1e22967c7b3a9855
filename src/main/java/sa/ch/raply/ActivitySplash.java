/*
 * On creation, starts the beat list request, records whether this is the first launch, then opens
 * the feed screen and finishes at once, so the splash does not stay on the back stack. The skip
 * handler and onLoginComplete open the same feed screen. The Facebook handler logs an event and
 * asks the FragmentLogin to log in, and that fragment answers through the ILoginFragmentCallBack
 * methods.
 */
package sa.ch.raply;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import sa.talrolor.base.component.BaseSimpleActivity;
import sa.talrolor.base.retrofit.LoginModel;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.UserAuth;
import sa.ch.raply.fragments.FragmentLogin;
import sa.ch.raply.interfaces.ILoginFragmentCallBack;
import sa.ch.raply.utils.AmplitudeEvents;
import sa.ch.raply.utils.ApiCall;
import sa.ch.raply.utils.RaplyUtils;

public class ActivitySplash extends BaseSimpleActivity implements ILoginFragmentCallBack {

    @BindView(R.id.skip_button)
    TextView mSkipButton;

    @BindView(R.id.facebook)
    TextView mFacebookButton;

    @BindView(R.id.bottom_sheet)
    FrameLayout layoutBottomSheet;

    private BottomSheetBehavior sheetBehavior;

    private FragmentLogin mFragmentLogin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Binding must follow setContentView, because ButterKnife reaches
        // ActivitySplash_ViewBinding, which looks up the annotated views in the inflated layout.
        ButterKnife.bind(this);
        // The ApiCall gets a null result listener, so the outcome of the beat sync is not handled
        // on this screen.
        syncApis();

        // The persisted flag is cleared right away, so only the first run sees true.
        // RaplyUtils.isFirstLaunch keeps that fact in memory for the rest of this process.
        if (UserAuth.isFirstLaunch()) {
            UserAuth.setFirstLaunch(false);
            RaplyUtils.isFirstLaunch = true;
        }

        ActivityFeeds.openActivity(this, false);
        // Finishing after the feed starts removes the splash, so Back from the feed does not come
        // here.
        finish();
    }

    private void configBottomSheet() {
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        if (ObjectUtils.isNull(mFragmentLogin)) {
            mFragmentLogin = FragmentLogin.newInstance(this);
        }
        // commitAllowingStateLoss lets the replace go through even after the state has been saved,
        // at the cost of losing it on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.bottom_sheet, mFragmentLogin).commitAllowingStateLoss();
    }

    private void syncApis() {
        new ApiCall<>(null).getAllBeats();
    }

    @Override
    protected String getActivityName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onClick(View v) {
        if (mFacebookButton == v) {
            performLogin();
        } else if (mSkipButton == v) {
            // Each event constant is a two-element array, and its elements 0 and 1 become the two
            // arguments.
            RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_SKIP_CLICKED[0], AmplitudeEvents.EVENT_SKIP_CLICKED[1]);
            ActivityFeeds.openActivity(this, false);
        }
    }

    private void performLogin() {
        RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_FACEBOOK_CLICKED[0], AmplitudeEvents.EVENT_FACEBOOK_CLICKED[1]);
        mFragmentLogin.login();
    }

    @Override
    public void onLoginComplete(LoginModel model) {
        ActivityFeeds.openActivity(this, false);
    }

    @Override
    public void dismissSheet() {

    }
}
