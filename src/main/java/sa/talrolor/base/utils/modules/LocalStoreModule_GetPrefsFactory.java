/*
 * Factory that passes the Application from its provider to LocalStoreModule.getPrefs, which
 * returns the default SharedPreferences. It caches nothing itself, so each get repeats that
 * lookup.
 */
package sa.talrolor.base.utils.modules;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocalStoreModule_GetPrefsFactory implements Factory<SharedPreferences> {
  private final LocalStoreModule module;

  private final Provider<Application> applicationProvider;

  public LocalStoreModule_GetPrefsFactory(LocalStoreModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SharedPreferences get() {
    // A null from the module method is turned into a NullPointerException with this message rather
    // than being returned.
    return Preconditions.checkNotNull(
        module.getPrefs(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LocalStoreModule_GetPrefsFactory create(LocalStoreModule module, Provider<Application> applicationProvider) {
    return new LocalStoreModule_GetPrefsFactory(module, applicationProvider);
  }
}
