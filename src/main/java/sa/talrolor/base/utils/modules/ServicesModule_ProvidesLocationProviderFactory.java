/*
 * Wraps ServicesModule.providesLocationProvider as a Dagger Factory. Each get() asks its provider
 * for the LocationManager and has the module build a new SingleShotLocationProvider around it, so
 * this class alone yields a new instance per call. A null result is rejected with a
 * NullPointerException carrying the message shown.
 */
package sa.talrolor.base.utils.modules;

import android.location.LocationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import sa.talrolor.base.utils.SingleShotLocationProvider;

public final class ServicesModule_ProvidesLocationProviderFactory implements Factory<SingleShotLocationProvider> {
  private final ServicesModule module;

  private final Provider<LocationManager> locationManagerProvider;

  public ServicesModule_ProvidesLocationProviderFactory(ServicesModule module, Provider<LocationManager> locationManagerProvider) {
    this.module = module;
    this.locationManagerProvider = locationManagerProvider;
  }

  @Override
  public SingleShotLocationProvider get() {
    return Preconditions.checkNotNull(
        module.providesLocationProvider(locationManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServicesModule_ProvidesLocationProviderFactory create(ServicesModule module, Provider<LocationManager> locationManagerProvider) {
    return new ServicesModule_ProvidesLocationProviderFactory(module, locationManagerProvider);
  }
}
