/*
 * Factory that builds Retrofit through NetworkModule.providesNetworkObj, taking the NetworkClient
 * and Gson from its two providers. Nothing is cached here, so each get builds a new OkHttp client
 * and a new Retrofit instance.
 */
package sa.talrolor.base.utils.modules;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import sa.talrolor.base.retrofit.client.NetworkClient;

public final class NetworkModule_ProvidesNetworkObjFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<NetworkClient> networkClientProvider;

  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvidesNetworkObjFactory(NetworkModule module, Provider<NetworkClient> networkClientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.networkClientProvider = networkClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // The NetworkClient provider is asked before the Gson provider, because Java evaluates
    // arguments left to right. A null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providesNetworkObj(networkClientProvider.get(), gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvidesNetworkObjFactory create(NetworkModule module, Provider<NetworkClient> networkClientProvider, Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvidesNetworkObjFactory(module, networkClientProvider, gsonProvider);
  }
}
