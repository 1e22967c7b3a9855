/*
 * Factory over NetworkModule.providesNetworkClient, which takes no parameters and reads the base
 * url through InjectUtils. So get needs InjectUtils.init to have run.
 */
package sa.talrolor.base.utils.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import sa.talrolor.base.retrofit.client.NetworkClient;

public final class NetworkModule_ProvidesNetworkClientFactory implements Factory<NetworkClient> {
  private final NetworkModule module;

  public NetworkModule_ProvidesNetworkClientFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public NetworkClient get() {
    // Each get builds a new NetworkClient. A null result would throw NullPointerException with
    // this message.
    return Preconditions.checkNotNull(
        module.providesNetworkClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvidesNetworkClientFactory create(NetworkModule module) {
    return new NetworkModule_ProvidesNetworkClientFactory(module);
  }
}
