/*
 * Provides the image loader, the NetworkClient, Gson and Retrofit, each @Singleton. Retrofit is
 * built from the NetworkClient and the Gson provided here.
 */
package sa.talrolor.base.utils.modules;

import android.app.Application;

import com.google.gson.Gson;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import retrofit2.Retrofit;

import sa.talrolor.base.R;
import sa.talrolor.base.picasso.ImageSharedInstance;
import sa.talrolor.base.retrofit.client.NetworkClient;
import sa.talrolor.base.utils.InjectUtils;

@Module
public class NetworkModule {

    @Provides
    @Singleton
    ImageSharedInstance providesImageLoader(Application application) {
        return ImageSharedInstance.getInstance(application);
    }

    /**
     * The base url is the app's string resource base_url.
     */
    @Provides
    @Singleton
    NetworkClient providesNetworkClient() {
        // Resources are reached through InjectUtils rather than a parameter, so InjectUtils.init
        // must have run before this binding is first requested.
        return new NetworkClient(InjectUtils.getResource().getString(R.string.base_url));
    }

    @Provides
    @Singleton
    Gson providesGsonObj() {
        return new Gson();
    }

    @Provides
    @Singleton
    Retrofit providesNetworkObj(NetworkClient networkClient, Gson gson) {
        // The OkHttp client carries NetworkClient's 60-second timeouts and its Authorization
        // header interceptor. The Gson converter uses the plain Gson above.
        return networkClient.getRetrofitObject(gson, networkClient.getOkHttpClient().build()).build();
    }
}
