/*
 * Factory over NetworkModule.providesGsonObj. It caches nothing, so each get yields a new Gson.
 */
package sa.talrolor.base.utils.modules;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvidesGsonObjFactory implements Factory<Gson> {
  private final NetworkModule module;

  public NetworkModule_ProvidesGsonObjFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    // A null from the module method throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providesGsonObj(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvidesGsonObjFactory create(NetworkModule module) {
    return new NetworkModule_ProvidesGsonObjFactory(module);
  }
}
