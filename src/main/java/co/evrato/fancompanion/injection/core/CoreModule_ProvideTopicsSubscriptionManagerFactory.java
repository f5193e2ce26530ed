/*
 * Supplies a TopicsSubscriptionManager from CoreModule, given a TopicsStorageRepository and an
 * FcmSNSManager from two Providers. get resolves the storage provider first, then the manager
 * provider, and forwards both to the static provideTopicsSubscriptionManager. DaggerCoreComponent
 * calls that static method inside its locked initialiser, so the first request for a subscription
 * manager also builds the FcmSNSManager along with its settings and FCM storage.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.services.fcm.FcmSNSManager;
import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager;
import co.evrato.fancompanion.util.data.TopicsStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideTopicsSubscriptionManagerFactory implements Factory<TopicsSubscriptionManager> {
  public final CoreModule module;

  public final Provider<TopicsStorageRepository> topicsStorageRepositoryProvider;

  public final Provider<FcmSNSManager> fcmSNSManagerProvider;

  public CoreModule_ProvideTopicsSubscriptionManagerFactory(
      CoreModule module,
      Provider<TopicsStorageRepository> topicsStorageRepositoryProvider,
      Provider<FcmSNSManager> fcmSNSManagerProvider) {
    this.module = module;
    this.topicsStorageRepositoryProvider = topicsStorageRepositoryProvider;
    this.fcmSNSManagerProvider = fcmSNSManagerProvider;
  }

  @Override
  public TopicsSubscriptionManager get() {
    // Both providers are asked on every get; this factory stores no result.
    return provideTopicsSubscriptionManager(
        module, topicsStorageRepositoryProvider.get(), fcmSNSManagerProvider.get());
  }

  public static CoreModule_ProvideTopicsSubscriptionManagerFactory create(
      CoreModule module,
      Provider<TopicsStorageRepository> topicsStorageRepositoryProvider,
      Provider<FcmSNSManager> fcmSNSManagerProvider) {
    return new CoreModule_ProvideTopicsSubscriptionManagerFactory(
        module, topicsStorageRepositoryProvider, fcmSNSManagerProvider);
  }

  public static TopicsSubscriptionManager provideTopicsSubscriptionManager(
      CoreModule instance,
      TopicsStorageRepository topicsStorageRepository,
      FcmSNSManager fcmSNSManager) {
    // Throws NullPointerException with the quoted message if the module gives null.
    return Preconditions.checkNotNull(instance.provideTopicsSubscriptionManager(
        topicsStorageRepository, fcmSNSManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
