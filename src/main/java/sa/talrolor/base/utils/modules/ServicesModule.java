/*
 * Supplies Android system services, and two objects built from them, to a Dagger graph. Each is
 * scoped @Singleton, so one instance is shared per component. Most come straight from the injected
 * Application. DisplayMetrics needs the WindowManager provided here, and
 * SingleShotLocationProvider needs the LocationManager, so those two resolve only after their
 * dependency.
 */
package sa.talrolor.base.utils.modules;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import sa.talrolor.base.utils.SingleShotLocationProvider;

@Module
public class ServicesModule {

    @Provides
    @Singleton
    LayoutInflater providesLayoutInflator(Application application) {
        // Uses the Application context, so the inflater belongs to no single activity.
        return LayoutInflater.from(application);
    }

    @Provides
    @Singleton
    AlarmManager providesAlarmManager(Application application) {
        // getSystemService returns Object, hence the cast; the other getSystemService providers
        // follow the same pattern.
        return (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
    }

    @Provides
    @Singleton
    InputMethodManager providesInputMethod(Application application) {
        return (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Provides
    @Singleton
    WindowManager providesWindowManager(Application application) {
        return (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Metrics of the default display, read once.
     */
    @Provides
    @Singleton
    DisplayMetrics providesDisplayMetrics(WindowManager windowManager) {
        // Filled in place by getMetrics; as a singleton it keeps the values of its first read even
        // if the display later changes.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    @Provides
    @Singleton
    LocationManager providesLocationManager(Application application) {
        return (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
    }

    @Provides
    @Singleton
    SingleShotLocationProvider providesLocationProvider(LocationManager locationManager) {
        return new SingleShotLocationProvider(locationManager);
    }
}
