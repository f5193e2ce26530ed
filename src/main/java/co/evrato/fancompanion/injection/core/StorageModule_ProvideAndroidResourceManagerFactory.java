/*
 * Supplies an AndroidResourceManager by asking StorageModule to build one from the application
 * object. get() fetches the application from its provider and hands both to the static helper,
 * which calls the module and rejects a null result.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.util.AndroidResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideAndroidResourceManagerFactory implements Factory<AndroidResourceManager> {
  public final StorageModule module;

  public final Provider<RMApplication> applicationProvider;

  public StorageModule_ProvideAndroidResourceManagerFactory(StorageModule module,
      Provider<RMApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AndroidResourceManager get() {
    // Each call reads the provider and calls the module again, and this class caches nothing, so
    // any single-instance rule must be enforced outside it.
    return provideAndroidResourceManager(module, applicationProvider.get());
  }

  public static StorageModule_ProvideAndroidResourceManagerFactory create(StorageModule module,
      Provider<RMApplication> applicationProvider) {
    return new StorageModule_ProvideAndroidResourceManagerFactory(module, applicationProvider);
  }

  public static AndroidResourceManager provideAndroidResourceManager(StorageModule instance,
      RMApplication application) {
    // Preconditions.checkNotNull throws NullPointerException with this message if the module
    // method returns null.
    return Preconditions.checkNotNull(instance.provideAndroidResourceManager(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
