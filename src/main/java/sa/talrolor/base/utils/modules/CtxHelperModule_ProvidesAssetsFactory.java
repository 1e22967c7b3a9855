/*
 * Factory that yields the AssetManager by passing the Application from its provider to
 * CtxHelperModule.providesAssets. It holds no cached value, so every get repeats the call.
 */
package sa.talrolor.base.utils.modules;

import android.app.Application;
import android.content.res.AssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CtxHelperModule_ProvidesAssetsFactory implements Factory<AssetManager> {
  private final CtxHelperModule module;

  private final Provider<Application> applicationProvider;

  public CtxHelperModule_ProvidesAssetsFactory(CtxHelperModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AssetManager get() {
    // If the module method returns null, checkNotNull turns it into a NullPointerException with
    // this message instead of handing null on.
    return Preconditions.checkNotNull(
        module.providesAssets(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CtxHelperModule_ProvidesAssetsFactory create(CtxHelperModule module, Provider<Application> applicationProvider) {
    return new CtxHelperModule_ProvidesAssetsFactory(module, applicationProvider);
  }
}
