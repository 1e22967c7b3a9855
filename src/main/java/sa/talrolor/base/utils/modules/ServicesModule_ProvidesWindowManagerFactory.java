/*
 * Wraps ServicesModule.providesWindowManager as a Dagger Factory. Each get() pulls the Application
 * from its provider and repeats the lookup through the module, with no caching of its own. A null
 * WindowManager becomes a NullPointerException with the message shown.
 */
package sa.talrolor.base.utils.modules;

import android.app.Application;
import android.view.WindowManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServicesModule_ProvidesWindowManagerFactory implements Factory<WindowManager> {
  private final ServicesModule module;

  private final Provider<Application> applicationProvider;

  public ServicesModule_ProvidesWindowManagerFactory(ServicesModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public WindowManager get() {
    return Preconditions.checkNotNull(
        module.providesWindowManager(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServicesModule_ProvidesWindowManagerFactory create(ServicesModule module, Provider<Application> applicationProvider) {
    return new ServicesModule_ProvidesWindowManagerFactory(module, applicationProvider);
  }
}
