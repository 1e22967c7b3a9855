/*
 * Wraps ServicesModule.providesAlarmManager as a Dagger Factory. Each get() pulls the Application
 * from its provider, calls the module method and returns the result, with no caching of its own. A
 * null result becomes a NullPointerException with the message shown, since the provider method is
 * not @Nullable.
 */
package sa.talrolor.base.utils.modules;

import android.app.AlarmManager;
import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServicesModule_ProvidesAlarmManagerFactory implements Factory<AlarmManager> {
  private final ServicesModule module;

  private final Provider<Application> applicationProvider;

  public ServicesModule_ProvidesAlarmManagerFactory(ServicesModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AlarmManager get() {
    return Preconditions.checkNotNull(
        module.providesAlarmManager(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServicesModule_ProvidesAlarmManagerFactory create(ServicesModule module, Provider<Application> applicationProvider) {
    return new ServicesModule_ProvidesAlarmManagerFactory(module, applicationProvider);
  }
}
