/*
 * Factory that takes the SharedPreferences from its provider and hands them to
 * LocalStoreModule.getEditor. It caches nothing, so each get opens a new Editor unless the caller
 * keeps the result.
 */
package sa.talrolor.base.utils.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocalStoreModule_GetEditorFactory implements Factory<SharedPreferences.Editor> {
  private final LocalStoreModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public LocalStoreModule_GetEditorFactory(LocalStoreModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public SharedPreferences.Editor get() {
    // The preferences provider is asked first. A null Editor from the module becomes a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.getEditor(sharedPreferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LocalStoreModule_GetEditorFactory create(LocalStoreModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new LocalStoreModule_GetEditorFactory(module, sharedPreferencesProvider);
  }
}
