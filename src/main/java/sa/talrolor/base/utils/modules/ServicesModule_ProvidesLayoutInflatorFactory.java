/*
 * Wraps ServicesModule.providesLayoutInflator as a Dagger Factory. Each get() takes the
 * Application from its provider and returns a fresh LayoutInflater.from result via the module;
 * nothing is cached in this class. A null result raises a NullPointerException with the message
 * shown.
 */
package sa.talrolor.base.utils.modules;

import android.app.Application;
import android.view.LayoutInflater;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServicesModule_ProvidesLayoutInflatorFactory implements Factory<LayoutInflater> {
  private final ServicesModule module;

  private final Provider<Application> applicationProvider;

  public ServicesModule_ProvidesLayoutInflatorFactory(ServicesModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LayoutInflater get() {
    return Preconditions.checkNotNull(
        module.providesLayoutInflator(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServicesModule_ProvidesLayoutInflatorFactory create(ServicesModule module, Provider<Application> applicationProvider) {
    return new ServicesModule_ProvidesLayoutInflatorFactory(module, applicationProvider);
  }
}
