/*
 * Dagger module that provides the Application's Resources and AssetManager. Neither is scoped, so
 * each request asks the Application again.
 */
package sa.talrolor.base.utils.modules;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;

import dagger.Module;
import dagger.Provides;

@Module
public class CtxHelperModule {

    @Provides
    Resources providesResources(Application application) {
        return application.getResources();
    }

    @Provides
    AssetManager providesAssets(Application application) {
        return application.getAssets();
    }
}
