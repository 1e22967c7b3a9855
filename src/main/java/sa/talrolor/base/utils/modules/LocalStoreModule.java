/*
 * Provides the app's default SharedPreferences and one Editor opened on them, both @Singleton
 * within the component.
 */
package sa.talrolor.base.utils.modules;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class LocalStoreModule {

    @Provides
    @Singleton
    SharedPreferences getPrefs(Application application) {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    @Provides
    @Singleton
    SharedPreferences.Editor getEditor(SharedPreferences sharedPreferences) {
        // Every writer shares this one Editor. A write by one caller is applied together with any
        // edits another caller left pending.
        return sharedPreferences.edit();
    }
}
