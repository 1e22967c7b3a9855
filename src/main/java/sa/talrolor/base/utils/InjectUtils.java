/*
 * Gives static access to the BaseComponent: init stores the component, and each getter forwards to
 * it. This lets classes such as PrefsManager, KeyboardUtil, FontUtils and AssetsUtils reach shared
 * objects without having them injected. NetworkModule itself calls getResource while building the
 * NetworkClient. So the component must be stored before that binding is first requested.
 */
package sa.talrolor.base.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import retrofit2.Retrofit;

import sa.talrolor.base.picasso.ImageSharedInstance;
import sa.talrolor.base.retrofit.client.NetworkClient;
import sa.talrolor.base.utils.component.BaseComponent;

/**
 * Static access to the one BaseComponent the Application builds. init must run (in the
 * Application's onCreate) before any getter is called.
 */
public class InjectUtils {

    /**
     * This is null until init runs, so any getter called earlier throws NullPointerException.
     */
    private static BaseComponent sBaseComponent;

    /**
     * A second call replaces the component. Objects already taken from the old one stay as they
     * were.
     */
    public static void init(BaseComponent baseComponent) {
        sBaseComponent = baseComponent;
    }

    public static Retrofit getNetworkObj() {
        return sBaseComponent.getNetworkObj();
    }

    public static NetworkClient getNetworkClient() {
        return sBaseComponent.getNetworkClient();
    }

    public static Gson getGsonObj() {
        return sBaseComponent.getGsonObj();
    }

    public static ImageSharedInstance getImageLoader() {
        return sBaseComponent.getImageLoader();
    }

    public static Resources getResource() {
        return sBaseComponent.getResources();
    }

    public static AssetManager getAssets() {
        return sBaseComponent.getAssets();
    }

    public static LayoutInflater getInflator() {
        return sBaseComponent.getLayoutInflater();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return sBaseComponent.getDisplayMetrics();
    }

    public static Application getAppContext() {
        return sBaseComponent.getBaseContext();
    }

    public static InputMethodManager getInputMethodManager() {
        return sBaseComponent.getInputMethodManager();
    }

    public static SharedPreferences getPrefs() {
        return sBaseComponent.getPrefs();
    }

    public static SharedPreferences.Editor getEditor() {
        return sBaseComponent.getEditor();
    }
}
