/*
 * Wraps ServicesModule.providesLocationManager as a Dagger Factory. Each get() pulls the
 * Application from its provider and repeats the system-service lookup through the module, keeping
 * nothing between calls. A null LocationManager is rejected with a NullPointerException and the
 * message shown, as the method is not @Nullable.
 */
package sa.talrolor.base.utils.modules;

import android.app.Application;
import android.location.LocationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServicesModule_ProvidesLocationManagerFactory implements Factory<LocationManager> {
  private final ServicesModule module;

  private final Provider<Application> applicationProvider;

  public ServicesModule_ProvidesLocationManagerFactory(ServicesModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LocationManager get() {
    return Preconditions.checkNotNull(
        module.providesLocationManager(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServicesModule_ProvidesLocationManagerFactory create(ServicesModule module, Provider<Application> applicationProvider) {
    return new ServicesModule_ProvidesLocationManagerFactory(module, applicationProvider);
  }
}
