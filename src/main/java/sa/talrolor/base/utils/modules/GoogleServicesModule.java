package sa.talrolor.base.utils.modules;

import dagger.Module;

/**
 * Listed in BaseComponent's modules but provides nothing it asks for, so the generated builder
 * marks its setter as deprecated.
 */
@Module
public class GoogleServicesModule {
}
