/*
 * Wraps ServicesModule.providesDisplayMetrics as a Dagger Factory. Each get() asks the
 * WindowManager provider again and calls the module method, so every call builds and fills a new
 * DisplayMetrics. A null result becomes a NullPointerException with the message shown, because the
 * method is not @Nullable.
 */
package sa.talrolor.base.utils.modules;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServicesModule_ProvidesDisplayMetricsFactory implements Factory<DisplayMetrics> {
  private final ServicesModule module;

  private final Provider<WindowManager> windowManagerProvider;

  public ServicesModule_ProvidesDisplayMetricsFactory(ServicesModule module, Provider<WindowManager> windowManagerProvider) {
    this.module = module;
    this.windowManagerProvider = windowManagerProvider;
  }

  @Override
  public DisplayMetrics get() {
    return Preconditions.checkNotNull(
        module.providesDisplayMetrics(windowManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServicesModule_ProvidesDisplayMetricsFactory create(ServicesModule module, Provider<WindowManager> windowManagerProvider) {
    return new ServicesModule_ProvidesDisplayMetricsFactory(module, windowManagerProvider);
  }
}
