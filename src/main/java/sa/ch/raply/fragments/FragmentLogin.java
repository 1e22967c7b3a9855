/*
 * Shows the login bottom sheet and runs three sign-in flows: Facebook, Google and Instagram. Each
 * flow fills the shared profile fields and then calls onLoginSuccess. onLoginSuccess copies those
 * fields into a LoginModel and sends it through ApiCall.login. When the reply has no error, it
 * records the user in Amplitude, Firebase Analytics, PrefsManager and UserAuth, then passes the
 * returned Enjoyer to iLoginCallBack. Facebook results reach onSuccess, onCancel and onError
 * through callbackManager, Google results come back to onActivityResult under RC_SIGN_IN, and
 * Instagram tokens arrive in onTokenReceived from InstagramAuthDialog.
 */
package sa.ch.raply.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import sa.talrolor.base.listeners.IApiResult;
import sa.talrolor.base.retrofit.LoginModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.PrefsManager;
import sa.talrolor.base.utils.UserAuth;
import sa.talrolor.base.view.utils.ViewUtils;
import sa.ch.raply.R;
import sa.ch.raply.RaplyMessagingService;
import sa.ch.raply.interfaces.ILoginFragmentCallBack;
import sa.ch.raply.utils.AmplitudeEvents;
import sa.ch.raply.utils.ApiCall;
import sa.ch.raply.utils.RaplyUtils;
import sa.ch.raply.views.dialogs.InstagramAuthDialog;

public class FragmentLogin extends Fragment implements InstagramAuthDialog.InstaAuthenticationListener, FacebookCallback<LoginResult> {
    /**
     * Request code for the Google sign-in intent; onActivityResult sends only results carrying
     * this code to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 12;
    @BindView(R.id.btn_facebook)
    View mFacebookButton;

    @BindView(R.id.btn_insta)
    View mInstagramButton;

    @BindView(R.id.btn_google)
    View mGoogleButton;

    @BindView(R.id.background_img)
    ImageView mBackgroundImageView;

    @BindView(R.id.close_sheet)
    ImageView mCloseImageView;

    /**
     * Profile values written by whichever sign-in flow finishes and read by onLoginSuccess to
     * build the login request.
     */
    public String mUserName, mLoginBy, mOtherLoginImageUrl, mEmail, mOtherUserId, mFirstName, mLastName, mAccessToken;
    private CallbackManager callbackManager;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Receives dismissSheet and onLoginComplete; the click handlers and the login result use it
     * without a null check, so it must be set, normally through newInstance, before the sheet is
     * shown.
     */
    public ILoginFragmentCallBack iLoginCallBack;

    public void setiLoginCallBack(ILoginFragmentCallBack iLoginCallBack) {
        this.iLoginCallBack = iLoginCallBack;
    }

    private String mInstagramToken;

    public static FragmentLogin newInstance(ILoginFragmentCallBack iLoginCallBack) {
        FragmentLogin fragmentLogin = new FragmentLogin();
        fragmentLogin.setiLoginCallBack(iLoginCallBack);
        return fragmentLogin;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and ButterKnife binding come first because every listener below is attached to
        // a bound view field.
        View view = inflater.inflate(R.layout.sheet_login, container, false);
        ButterKnife.bind(this, view);


        // The Facebook callback must be registered before any Facebook login starts, since
        // onActivityResult forwards every result to this callbackManager and that is how
        // onSuccess, onCancel and onError get called.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);


        // requestEmail makes account.getEmail available to handleSignInResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);


        mFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button logs the same click event with its own entry of EVENT_LOGIN_CLICKED:
                // index 1 for Facebook, 3 for Google and 2 for Instagram.
                RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_LOGIN_CLICKED[0], AmplitudeEvents.EVENT_LOGIN_CLICKED[1]);
                LoginManager.getInstance().logInWithReadPermissions(
                        FragmentLogin.this,
                        Arrays.asList("public_profile", "email"));
            }
        });

        mGoogleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_LOGIN_CLICKED[0], AmplitudeEvents.EVENT_LOGIN_CLICKED[3]);
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The chosen account comes back through onActivityResult with RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        mInstagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_LOGIN_CLICKED[0], AmplitudeEvents.EVENT_LOGIN_CLICKED[2]);
                // The dialog reports the Instagram token through onTokenReceived, because this
                // fragment is passed as its listener.
                InstagramAuthDialog auth = new InstagramAuthDialog(getActivity(), FragmentLogin.this);
                auth.show();
            }
        });
        // Tapping the dimmed background and tapping the close icon both dismiss the sheet through
        // the callback.
        mBackgroundImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iLoginCallBack.dismissSheet();
            }
        });
        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iLoginCallBack.dismissSheet();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Every result goes to callbackManager first; the Google check that follows still runs, so
        // one result can reach both handlers.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException when Google sign-in failed or was cancelled; the toast then
     * shows the message, and onLoginSuccess is not called. If reading the names or email throws,
     * mEmail is built from mUserName plus the example domain.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            try {
                Log.e("obj:", "" + account.toString());
                mFirstName = account.getGivenName();
                mLastName = account.getDisplayName();
                mUserName = account.getGivenName() + "." + account.getDisplayName();
                mEmail = account.getEmail();
            } catch (Exception e) {
                mEmail = mUserName + "@user-mail.example";
            }

            mOtherUserId = account.getId();
            // Joins the server auth code and the ID token with "---"; string concatenation turns a
            // null part into the text "null".
            mAccessToken = account.getServerAuthCode() + "---" + account.getIdToken();
            mLoginBy = "google";
            // The photo URL is optional, so it is converted to a string only when present;
            // otherwise null is sent.
            mOtherLoginImageUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
            onLoginSuccess();
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            ViewUtils.showToast(e.getMessage());
        }
    }

    /**
     * Builds the login request from the profile fields set by the calling flow. It must run only
     * after a flow has filled them, because it reads them directly.
     */
    private void onLoginSuccess() {
        RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_LOGIN_SUCCESS[0], mLoginBy);
        LoginModel loginModel = new LoginModel();
        loginModel.setEnjoyer(new LoginModel.Enjoyer());
        loginModel.getEnjoyer().setUserName(mUserName);
        loginModel.getEnjoyer().setEmailAddress(mEmail);
        loginModel.getEnjoyer().setLoginBy(mLoginBy);
        loginModel.getEnjoyer().setOtherLoginImageUrl(mOtherLoginImageUrl);
        loginModel.getEnjoyer().setOtherLoginId(mOtherUserId);
        loginModel.getEnjoyer().setFirstName(mFirstName);
        loginModel.getEnjoyer().setLastName(mLastName);
        // Created and updated dates both carry the moment of this call.
        loginModel.getEnjoyer().setCreatedDate(new Date());
        loginModel.getEnjoyer().setUpdatedDate(new Date());
        loginModel.getEnjoyer().setAccessToken(mAccessToken);
        loginModel.getEnjoyer().setPassword("PASSWORD_PLACEHOLDER");

        ApiCall apiCall = new ApiCall<>(new IApiResult<LoginModel.Enjoyer>() {
            @Override
            public void onResult(LoginModel.Enjoyer enjoyer, String errorMsg) {
                // A non-null errorMsg means the server call failed; only a toast is shown, and the
                // sheet stays open.
                if (!ObjectUtils.isNull(errorMsg)) {
                    ViewUtils.showToast(errorMsg);
                } else {

                    RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_FACEBOOK_SUCCESS[0], AmplitudeEvents.EVENT_FACEBOOK_SUCCESS[1]);
                    // The email returned by the server is the user id for Amplitude and for
                    // Firebase Analytics, with the same properties sent to both.
                    Amplitude.getInstance().setUserId(enjoyer.getEmailAddress());

                    Identify identify = new Identify()
                            .set("email", enjoyer.getEmailAddress())
                            .set("imageUrl", enjoyer.getOtherLoginImageUrl())
                            .set("firstName", mFirstName)
                            .set("lastName", mLastName)
                            .set("lastSignUp", new Date());

                    Amplitude.getInstance().identify(identify);


                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(InjectUtils.getAppContext());
                    firebaseAnalytics.setUserId(enjoyer.getEmailAddress());
                    firebaseAnalytics.setUserProperty("email", enjoyer.getEmailAddress());
                    firebaseAnalytics.setUserProperty("imageUrl", enjoyer.getOtherLoginImageUrl());
                    firebaseAnalytics.setUserProperty("firstName", mFirstName);
                    firebaseAnalytics.setUserProperty("lastName", mLastName);
                    firebaseAnalytics.setUserProperty("lastSignUp", new Date().toString());


                    // The server-assigned id goes into prefs, while UserAuth keys the local
                    // session on the returned email address and marks the user as logged in.
                    PrefsManager.putString("USER_ID_PREF_KEY", enjoyer.getId());
                    UserAuth.setUserId(enjoyer.getEmailAddress());
                    UserAuth.setEmail(enjoyer.getEmailAddress());
                    UserAuth.setAuthToken(enjoyer.getEmailAddress());
                    UserAuth.setImageUrl(enjoyer.getOtherLoginImageUrl());
                    UserAuth.setName(mFirstName + " " + mLastName);
                    UserAuth.setIsUserLoggedIn(true);


                    // The returned Enjoyer is wrapped in a fresh LoginModel so the callback gets
                    // the server's copy rather than the request.
                    LoginModel loginModel = new LoginModel();
                    loginModel.setEnjoyer(enjoyer);
                    iLoginCallBack.onLoginComplete(loginModel);
                    // Device registration for messaging runs only after the session above is
                    // stored.
                    RaplyMessagingService.sendRegistrationToServer();
                }
            }
        });
        // Sends the request; the callback above handles the reply.
        apiCall.login(loginModel);
    }

    @Override
    public void onSuccess(final LoginResult loginResult) {
        // After Facebook login succeeds, a Graph "me" request fetches the profile fields listed
        // below with the returned access token.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null JSON body is treated as failure, and the Graph error message is
                        // logged and shown.
                        if (response.getJSONObject() != null) {

                            JSONObject json = response.getJSONObject();
                            // getString throws when a field is missing; for example, first_name
                            // Ann, last_name Lee and no email give mUserName "Ann.Lee" and mEmail
                            // "Ann.Lee@user-mail.example".
                            try {
                                Log.e("obj:", "" + json.toString());
                                mFirstName = json.getString("first_name");
                                mLastName = json.getString("last_name");
                                mUserName = mFirstName + "." + mLastName;
                                mEmail = json.getString("email");
                            } catch (Exception e) {
                                mEmail = mUserName + "@user-mail.example";
                            }
                            mOtherUserId = loginResult.getAccessToken().getUserId();
                            mAccessToken = loginResult.getAccessToken().getToken();
                            mLoginBy = "facebook";
                            // Builds the picture URL from the Facebook user id; File.separator is
                            // "/" on Android.
                            mOtherLoginImageUrl = "https://graph.facebook.com" + File.separator + mOtherUserId + File.separator + "picture?type=large";

                            onLoginSuccess();
                        } else {
                            Log.e("FACEBOOK ERROR:", response.getError().getErrorMessage());
                            ViewUtils.showToast(response.getError().getErrorMessage());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Sets the fields the Graph request asks for; only first_name, last_name and email are
        // read back.
        parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location");
        request.setParameters(parameters);
        request.executeAsync();

    }

    @Override
    public void onCancel() {
        // Cancelling Facebook login only shows a toast, and no profile field changes.
        ViewUtils.showToast("Cancelled By User");
    }

    @Override
    public void onError(FacebookException error) {
        // Facebook errors are only logged, and nothing is shown to the user.
        Log.e("error", error.getMessage());
    }

    /**
     * Fades the background in or out and changes the sheet state only when the fade ends, so the
     * sheet expands or collapses after the background animation finishes.
     */
    public void open(final BottomSheetBehavior bottomSheetBehavior, final boolean isOpen) {
        AnimatorSet backgroundAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), isOpen ? R.animator.fade_in : R.animator.fade_out);
        backgroundAnimator.setTarget(mBackgroundImageView);

        backgroundAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                bottomSheetBehavior.setState(isOpen ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        backgroundAnimator.start();

    }

    /**
     * Starts Facebook login with the same permissions as the Facebook button, but without logging
     * the click event.
     */
    public void login() {

        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("public_profile", "email"));
    }

    /**
     * Fetches the Instagram profile for the token and parses its "data" object. It continues to
     * onLoginSuccess only when that object has an "id".
     */
    @Override
    public void onTokenReceived(final String auth_token) {
        mInstagramToken = auth_token;
        ApiCall apiCall = new ApiCall<>(new IApiResult<String>() {
            @Override
            public void onResult(String results, String errorMsg) {
                if (!ObjectUtils.isNull(errorMsg)) {
                    ViewUtils.showToast(errorMsg);
                } else {
                    if (results != null) {
                        try {
                            JSONObject profile = new JSONObject(results).getJSONObject("data");

                            if (profile.has("id")) {
                                try {
                                    Log.e("obj:", "" + profile.toString());
                                    String userName = profile.getString("username");
                                    // A username with no space is doubled so it splits into two
                                    // names: "ann" becomes "ann ann", giving first and last name
                                    // "ann" and mEmail "annann@user-mail.example"; "ann lee" gives
                                    // "ann", "lee" and "annlee@user-mail.example".
                                    if (!userName.contains(" ")) {
                                        userName = userName + " " + userName;
                                    }
                                    // Only the first two parts are used, so any words after the
                                    // second space are dropped from the first and last names but
                                    // kept in mUserName.
                                    String[] names = userName.split(" ");
                                    mFirstName = names[0];
                                    mLastName = names[1];
                                    mUserName = userName;
                                    mOtherUserId = profile.getString("id");
                                    mEmail = mUserName.replace(" ","") + "@user-mail.example";
                                } catch (Exception e) {
                                    mEmail = mUserName.replace(" ","") + "@user-mail.example";
                                }
                                mAccessToken = auth_token;
                                mLoginBy = "instagram";
                                // A missing profile_picture throws here and goes to the outer
                                // catch, so the login stops without onLoginSuccess.
                                mOtherLoginImageUrl = profile.getString("profile_picture");
                                onLoginSuccess();
                            }
                        } catch (JSONException jsonException) {
                            // Malformed JSON is only printed, and the user sees no message.
                            jsonException.printStackTrace();
                        }
                    } else {
                        // A null result with no error message is reported as a generic login
                        // error.
                        ViewUtils.showToast("Login error!");
                    }
                }
            }
        });
        apiCall.getUserFromInstagram(auth_token);
    }
}
