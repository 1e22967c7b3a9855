/*
 * Dagger component declaring the app-wide objects other code can fetch: networking, JSON, image
 * loading, Android system services, display metrics, location and shared preferences. The
 * Application comes from the ContextComponent dependency, and the listed modules supply the other
 * bindings. Because the component is @Singleton, scoped bindings are built once per component
 * instance and shared by every caller of that instance.
 */
package sa.talrolor.base.utils.component;

import android.app.AlarmManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import dagger.Component;

import javax.inject.Singleton;

import retrofit2.Retrofit;

import sa.talrolor.base.picasso.ImageSharedInstance;
import sa.talrolor.base.retrofit.client.NetworkClient;
import sa.talrolor.base.utils.SingleShotLocationProvider;
import sa.talrolor.base.utils.modules.CtxHelperModule;
import sa.talrolor.base.utils.modules.GoogleServicesModule;
import sa.talrolor.base.utils.modules.LocalStoreModule;
import sa.talrolor.base.utils.modules.NetworkModule;
import sa.talrolor.base.utils.modules.ServicesModule;

@Singleton
@Component(
        dependencies = ContextComponent.class,
        modules = {
                NetworkModule.class,
                CtxHelperModule.class,
                ServicesModule.class,
                LocalStoreModule.class,
                GoogleServicesModule.class
        }
)
public interface BaseComponent {

    ImageSharedInstance getImageLoader();

    NetworkClient getNetworkClient();

    Retrofit getNetworkObj();

    Gson getGsonObj();

    Resources getResources();

    AssetManager getAssets();

    Application getBaseContext();

    LayoutInflater getLayoutInflater();

    AlarmManager getAlarmService();

    InputMethodManager getInputMethodManager();

    WindowManager getWindowManager();

    // Derived from the WindowManager binding, so both trace back to the same Application.
    DisplayMetrics getDisplayMetrics();

    SingleShotLocationProvider getLocationApi();

    SharedPreferences getPrefs();

    // Built from the getPrefs binding, so it edits those same preferences.
    SharedPreferences.Editor getEditor();


}
