/*
 * Dagger-generated implementation of BaseComponent that wires each binding into a Provider and
 * serves the interface getters from those providers. A Builder collects the modules, creates
 * defaults for any not given, and requires a ContextComponent, which supplies the Application that
 * most providers start from. initialize builds the providers in dependency order. Most are wrapped
 * by DoubleCheck, so the first get creates the object and later calls return that same instance.
 * The Application, Resources and AssetManager providers call through to their source every time.
 */
package sa.talrolor.base.utils.component;

import android.app.AlarmManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import sa.talrolor.base.picasso.ImageSharedInstance;
import sa.talrolor.base.retrofit.client.NetworkClient;
import sa.talrolor.base.utils.SingleShotLocationProvider;
import sa.talrolor.base.utils.modules.CtxHelperModule;
import sa.talrolor.base.utils.modules.CtxHelperModule_ProvidesAssetsFactory;
import sa.talrolor.base.utils.modules.CtxHelperModule_ProvidesResourcesFactory;
import sa.talrolor.base.utils.modules.GoogleServicesModule;
import sa.talrolor.base.utils.modules.LocalStoreModule;
import sa.talrolor.base.utils.modules.LocalStoreModule_GetEditorFactory;
import sa.talrolor.base.utils.modules.LocalStoreModule_GetPrefsFactory;
import sa.talrolor.base.utils.modules.NetworkModule;
import sa.talrolor.base.utils.modules.NetworkModule_ProvidesGsonObjFactory;
import sa.talrolor.base.utils.modules.NetworkModule_ProvidesImageLoaderFactory;
import sa.talrolor.base.utils.modules.NetworkModule_ProvidesNetworkClientFactory;
import sa.talrolor.base.utils.modules.NetworkModule_ProvidesNetworkObjFactory;
import sa.talrolor.base.utils.modules.ServicesModule;
import sa.talrolor.base.utils.modules.ServicesModule_ProvidesAlarmManagerFactory;
import sa.talrolor.base.utils.modules.ServicesModule_ProvidesDisplayMetricsFactory;
import sa.talrolor.base.utils.modules.ServicesModule_ProvidesInputMethodFactory;
import sa.talrolor.base.utils.modules.ServicesModule_ProvidesLayoutInflatorFactory;
import sa.talrolor.base.utils.modules.ServicesModule_ProvidesLocationManagerFactory;
import sa.talrolor.base.utils.modules.ServicesModule_ProvidesLocationProviderFactory;
import sa.talrolor.base.utils.modules.ServicesModule_ProvidesWindowManagerFactory;

public final class DaggerBaseComponent implements BaseComponent {
  /**
   * Not cached: each get asks the ContextComponent again and rejects null.
   */
  private Provider<Application> getContextProvider;

  private Provider<ImageSharedInstance> providesImageLoaderProvider;

  private Provider<NetworkClient> providesNetworkClientProvider;

  private Provider<Gson> providesGsonObjProvider;

  private Provider<Retrofit> providesNetworkObjProvider;

  private Provider<Resources> providesResourcesProvider;

  private Provider<AssetManager> providesAssetsProvider;

  private Provider<LayoutInflater> providesLayoutInflatorProvider;

  private Provider<AlarmManager> providesAlarmManagerProvider;

  private Provider<InputMethodManager> providesInputMethodProvider;

  private Provider<WindowManager> providesWindowManagerProvider;

  private Provider<DisplayMetrics> providesDisplayMetricsProvider;

  private Provider<LocationManager> providesLocationManagerProvider;

  private Provider<SingleShotLocationProvider> providesLocationProvider;

  private Provider<SharedPreferences> getPrefsProvider;

  private Provider<SharedPreferences.Editor> getEditorProvider;

  /**
   * Private, so instances come only from Builder.build, which has already filled in every module.
   */
  private DaggerBaseComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each provider is created after the providers passed into its factory,
   * because those fields are read at the moment of the call. Moving a dependent assignment above
   * its dependency would pass null into the factory.
   */
  private void initialize(final Builder builder) {
    this.getContextProvider =
        new Factory<Application>() {
          // Captured once from the builder, so later calls do not depend on the Builder object.
          private final ContextComponent contextComponent = builder.contextComponent;

          @Override
          public Application get() {
            // A null Application throws NullPointerException with this message instead of reaching
            // a factory.
            return Preconditions.checkNotNull(
                contextComponent.getContext(), "Cannot return null from a non-@Nullable component method");
          }
        };
    // DoubleCheck memoises the result: the module method runs on the first get, and the same
    // object is returned afterwards. It locks so that concurrent first calls still create only one
    // instance.
    this.providesImageLoaderProvider =
        DoubleCheck.provider(
            NetworkModule_ProvidesImageLoaderFactory.create(
                builder.networkModule, this.getContextProvider));
    this.providesNetworkClientProvider =
        DoubleCheck.provider(NetworkModule_ProvidesNetworkClientFactory.create(builder.networkModule));
    this.providesGsonObjProvider =
        DoubleCheck.provider(NetworkModule_ProvidesGsonObjFactory.create(builder.networkModule));
    // Needs the network client and Gson providers assigned above. Both are cached, so the Retrofit
    // instance shares them with getNetworkClient and getGsonObj.
    this.providesNetworkObjProvider =
        DoubleCheck.provider(
            NetworkModule_ProvidesNetworkObjFactory.create(
                builder.networkModule,
                this.providesNetworkClientProvider,
                this.providesGsonObjProvider));
    // Neither this provider nor the assets one is wrapped in DoubleCheck, so each getResources or
    // getAssets call runs the module method again with the Application.
    this.providesResourcesProvider =
        CtxHelperModule_ProvidesResourcesFactory.create(
            builder.ctxHelperModule, this.getContextProvider);
    this.providesAssetsProvider =
        CtxHelperModule_ProvidesAssetsFactory.create(
            builder.ctxHelperModule, this.getContextProvider);
    this.providesLayoutInflatorProvider =
        DoubleCheck.provider(
            ServicesModule_ProvidesLayoutInflatorFactory.create(
                builder.servicesModule, this.getContextProvider));
    this.providesAlarmManagerProvider =
        DoubleCheck.provider(
            ServicesModule_ProvidesAlarmManagerFactory.create(
                builder.servicesModule, this.getContextProvider));
    this.providesInputMethodProvider =
        DoubleCheck.provider(
            ServicesModule_ProvidesInputMethodFactory.create(
                builder.servicesModule, this.getContextProvider));
    this.providesWindowManagerProvider =
        DoubleCheck.provider(
            ServicesModule_ProvidesWindowManagerFactory.create(
                builder.servicesModule, this.getContextProvider));
    // Depends on the window manager provider rather than the Application, so the metrics come from
    // the cached WindowManager.
    this.providesDisplayMetricsProvider =
        DoubleCheck.provider(
            ServicesModule_ProvidesDisplayMetricsFactory.create(
                builder.servicesModule, this.providesWindowManagerProvider));
    this.providesLocationManagerProvider =
        DoubleCheck.provider(
            ServicesModule_ProvidesLocationManagerFactory.create(
                builder.servicesModule, this.getContextProvider));
    // Built from the cached LocationManager, which itself has no getter on the interface.
    this.providesLocationProvider =
        DoubleCheck.provider(
            ServicesModule_ProvidesLocationProviderFactory.create(
                builder.servicesModule, this.providesLocationManagerProvider));
    this.getPrefsProvider =
        DoubleCheck.provider(
            LocalStoreModule_GetPrefsFactory.create(
                builder.localStoreModule, this.getContextProvider));
    // Built from the cached SharedPreferences, so getEditor and getPrefs refer to the same
    // preferences.
    this.getEditorProvider =
        DoubleCheck.provider(
            LocalStoreModule_GetEditorFactory.create(
                builder.localStoreModule, this.getPrefsProvider));
  }

  @Override
  public ImageSharedInstance getImageLoader() {
    return providesImageLoaderProvider.get();
  }

  @Override
  public NetworkClient getNetworkClient() {
    return providesNetworkClientProvider.get();
  }

  @Override
  public Retrofit getNetworkObj() {
    return providesNetworkObjProvider.get();
  }

  @Override
  public Gson getGsonObj() {
    return providesGsonObjProvider.get();
  }

  @Override
  public Resources getResources() {
    return providesResourcesProvider.get();
  }

  @Override
  public AssetManager getAssets() {
    return providesAssetsProvider.get();
  }

  @Override
  public Application getBaseContext() {
    // Returns the Application straight from the ContextComponent on each call.
    return getContextProvider.get();
  }

  @Override
  public LayoutInflater getLayoutInflater() {
    return providesLayoutInflatorProvider.get();
  }

  @Override
  public AlarmManager getAlarmService() {
    return providesAlarmManagerProvider.get();
  }

  @Override
  public InputMethodManager getInputMethodManager() {
    return providesInputMethodProvider.get();
  }

  @Override
  public WindowManager getWindowManager() {
    return providesWindowManagerProvider.get();
  }

  @Override
  public DisplayMetrics getDisplayMetrics() {
    return providesDisplayMetricsProvider.get();
  }

  @Override
  public SingleShotLocationProvider getLocationApi() {
    return providesLocationProvider.get();
  }

  @Override
  public SharedPreferences getPrefs() {
    return getPrefsProvider.get();
  }

  @Override
  public SharedPreferences.Editor getEditor() {
    return getEditorProvider.get();
  }

  public static final class Builder {
    private NetworkModule networkModule;

    private CtxHelperModule ctxHelperModule;

    private ServicesModule servicesModule;

    private LocalStoreModule localStoreModule;

    private ContextComponent contextComponent;

    private Builder() {}

    /**
     * Fills in default instances for omitted modules. A missing ContextComponent cannot be
     * defaulted and throws IllegalStateException.
     */
    public BaseComponent build() {
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (ctxHelperModule == null) {
        this.ctxHelperModule = new CtxHelperModule();
      }
      if (servicesModule == null) {
        this.servicesModule = new ServicesModule();
      }
      if (localStoreModule == null) {
        this.localStoreModule = new LocalStoreModule();
      }
      if (contextComponent == null) {
        throw new IllegalStateException(
            ContextComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerBaseComponent(this);
    }

    /**
     * Each module setter rejects null with NullPointerException and returns this for chaining.
     */
    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder ctxHelperModule(CtxHelperModule ctxHelperModule) {
      this.ctxHelperModule = Preconditions.checkNotNull(ctxHelperModule);
      return this;
    }

    public Builder servicesModule(ServicesModule servicesModule) {
      this.servicesModule = Preconditions.checkNotNull(servicesModule);
      return this;
    }

    public Builder localStoreModule(LocalStoreModule localStoreModule) {
      this.localStoreModule = Preconditions.checkNotNull(localStoreModule);
      return this;
    }

    @Deprecated
    public Builder googleServicesModule(GoogleServicesModule googleServicesModule) {
      Preconditions.checkNotNull(googleServicesModule);
      return this;
    }

    /**
     * Required before build, because it supplies the Application for the context provider.
     */
    public Builder contextComponent(ContextComponent contextComponent) {
      this.contextComponent = Preconditions.checkNotNull(contextComponent);
      return this;
    }
  }
}
