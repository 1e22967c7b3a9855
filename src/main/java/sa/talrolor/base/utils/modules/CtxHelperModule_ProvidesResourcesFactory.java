/*
 * Factory that yields the Resources by passing the Application from its provider to
 * CtxHelperModule.providesResources. It holds no cached value, so every get repeats the call.
 */
package sa.talrolor.base.utils.modules;

import android.app.Application;
import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CtxHelperModule_ProvidesResourcesFactory implements Factory<Resources> {
  private final CtxHelperModule module;

  private final Provider<Application> applicationProvider;

  public CtxHelperModule_ProvidesResourcesFactory(CtxHelperModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Resources get() {
    // If the module method returns null, checkNotNull turns it into a NullPointerException with
    // this message instead of handing null on.
    return Preconditions.checkNotNull(
        module.providesResources(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CtxHelperModule_ProvidesResourcesFactory create(CtxHelperModule module, Provider<Application> applicationProvider) {
    return new CtxHelperModule_ProvidesResourcesFactory(module, applicationProvider);
  }
}
