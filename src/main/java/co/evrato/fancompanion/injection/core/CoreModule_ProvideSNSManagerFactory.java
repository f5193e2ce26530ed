/*
 * Supplies the FcmSNSManager by handing CoreModule's provideSNSManager a SettingsStorageRepository
 * and an FcmSNSStorageRepository taken from two Providers. get resolves both providers on each
 * call and delegates to the static provideSNSManager. DaggerCoreComponent calls that static method
 * directly and caches the result in its own field, so it holds one manager per component instance.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.services.fcm.FcmSNSManager;
import co.evrato.fancompanion.util.data.FcmSNSStorageRepository;
import co.evrato.fancompanion.util.data.SettingsStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideSNSManagerFactory implements Factory<FcmSNSManager> {
  public final CoreModule module;

  public final Provider<SettingsStorageRepository> settingsStorageRepositoryProvider;

  public final Provider<FcmSNSStorageRepository> fcmSNSStorageRepositoryProvider;

  public CoreModule_ProvideSNSManagerFactory(
      CoreModule module,
      Provider<SettingsStorageRepository> settingsStorageRepositoryProvider,
      Provider<FcmSNSStorageRepository> fcmSNSStorageRepositoryProvider) {
    this.module = module;
    this.settingsStorageRepositoryProvider = settingsStorageRepositoryProvider;
    this.fcmSNSStorageRepositoryProvider = fcmSNSStorageRepositoryProvider;
  }

  @Override
  public FcmSNSManager get() {
    // Resolving the providers here, not in the constructor, defers building the storage
    // repositories until a manager is actually requested.
    return provideSNSManager(
        module, settingsStorageRepositoryProvider.get(), fcmSNSStorageRepositoryProvider.get());
  }

  public static CoreModule_ProvideSNSManagerFactory create(
      CoreModule module,
      Provider<SettingsStorageRepository> settingsStorageRepositoryProvider,
      Provider<FcmSNSStorageRepository> fcmSNSStorageRepositoryProvider) {
    return new CoreModule_ProvideSNSManagerFactory(
        module, settingsStorageRepositoryProvider, fcmSNSStorageRepositoryProvider);
  }

  public static FcmSNSManager provideSNSManager(
      CoreModule instance,
      SettingsStorageRepository settingsStorageRepository,
      FcmSNSStorageRepository fcmSNSStorageRepository) {
    // A null from the module method throws NullPointerException with the quoted message.
    return Preconditions.checkNotNull(instance.provideSNSManager(
        settingsStorageRepository, fcmSNSStorageRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
