/*
 * Wraps ServicesModule.providesInputMethod as a Dagger Factory. Each get() fetches the Application
 * from its provider and looks the service up again through the module, with no caching here. A
 * null from the module is turned into a NullPointerException carrying the message shown.
 */
package sa.talrolor.base.utils.modules;

import android.app.Application;
import android.view.inputmethod.InputMethodManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServicesModule_ProvidesInputMethodFactory implements Factory<InputMethodManager> {
  private final ServicesModule module;

  private final Provider<Application> applicationProvider;

  public ServicesModule_ProvidesInputMethodFactory(ServicesModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public InputMethodManager get() {
    return Preconditions.checkNotNull(
        module.providesInputMethod(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServicesModule_ProvidesInputMethodFactory create(ServicesModule module, Provider<Application> applicationProvider) {
    return new ServicesModule_ProvidesInputMethodFactory(module, applicationProvider);
  }
}
