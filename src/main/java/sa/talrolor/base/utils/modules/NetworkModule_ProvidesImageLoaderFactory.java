/*
 * Factory that passes the Application from its provider to NetworkModule.providesImageLoader,
 * which returns ImageSharedInstance.getInstance for it. This factory keeps no instance of its own,
 * so each get repeats that call.
 */
package sa.talrolor.base.utils.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import sa.talrolor.base.picasso.ImageSharedInstance;

public final class NetworkModule_ProvidesImageLoaderFactory implements Factory<ImageSharedInstance> {
  private final NetworkModule module;

  private final Provider<Application> applicationProvider;

  public NetworkModule_ProvidesImageLoaderFactory(NetworkModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ImageSharedInstance get() {
    // The Application provider is asked on each get. A null loader becomes a NullPointerException
    // with this message.
    return Preconditions.checkNotNull(
        module.providesImageLoader(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvidesImageLoaderFactory create(NetworkModule module, Provider<Application> applicationProvider) {
    return new NetworkModule_ProvidesImageLoaderFactory(module, applicationProvider);
  }
}
