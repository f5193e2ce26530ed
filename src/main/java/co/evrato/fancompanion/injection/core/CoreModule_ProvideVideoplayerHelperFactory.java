/*
 * Supplies a VideoplayerHelper from CoreModule, given a DataStorageRepository and an
 * AdvertisingDelegate taken from Providers. The AdvertisingDelegate is itself made from a
 * DataStorageRepository, so when DaggerCoreComponent calls the static provideVideoplayerHelper,
 * both arguments rest on the same cached repository. get resolves the repository provider before
 * the advertising provider and forwards both.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper;
import co.evrato.fancompanion.util.data.DataStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideVideoplayerHelperFactory implements Factory<VideoplayerHelper> {
  public final CoreModule module;

  public final Provider<DataStorageRepository> dataStorageRepositoryProvider;

  public final Provider<AdvertisingDelegate> advertisingDelegateProvider;

  public CoreModule_ProvideVideoplayerHelperFactory(
      CoreModule module,
      Provider<DataStorageRepository> dataStorageRepositoryProvider,
      Provider<AdvertisingDelegate> advertisingDelegateProvider) {
    this.module = module;
    this.dataStorageRepositoryProvider = dataStorageRepositoryProvider;
    this.advertisingDelegateProvider = advertisingDelegateProvider;
  }

  @Override
  public VideoplayerHelper get() {
    // Nothing is kept here, so each get may yield a new helper; DaggerCoreComponent likewise calls
    // the static method on every request without caching.
    return provideVideoplayerHelper(
        module, dataStorageRepositoryProvider.get(), advertisingDelegateProvider.get());
  }

  public static CoreModule_ProvideVideoplayerHelperFactory create(
      CoreModule module,
      Provider<DataStorageRepository> dataStorageRepositoryProvider,
      Provider<AdvertisingDelegate> advertisingDelegateProvider) {
    return new CoreModule_ProvideVideoplayerHelperFactory(
        module, dataStorageRepositoryProvider, advertisingDelegateProvider);
  }

  public static VideoplayerHelper provideVideoplayerHelper(
      CoreModule instance,
      DataStorageRepository dataStorageRepository,
      AdvertisingDelegate advertisingDelegate) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(instance.provideVideoplayerHelper(
        dataStorageRepository, advertisingDelegate), "Cannot return null from a non-@Nullable @Provides method");
  }
}
