/*
 * Supplies a TimeZonesHelper built by CoreModule from three collaborators, a
 * SettingsStorageRepository, a TopicsSubscriptionManager and a TimezoneStorageRepository, each
 * held as a Provider. get resolves all three in that order on every call and forwards them to the
 * static provideTimeZonesHelper, which DaggerCoreComponent also calls directly. There, the
 * subscription manager's own chain reads the settings repository too. Because settings is resolved
 * first, that chain finds the repository already cached and uses the same instance.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.ui.topics.TimeZonesHelper;
import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager;
import co.evrato.fancompanion.util.data.SettingsStorageRepository;
import co.evrato.fancompanion.util.data.TimezoneStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideTimeZonesHelperFactory implements Factory<TimeZonesHelper> {
  public final CoreModule module;

  public final Provider<SettingsStorageRepository> settingsStorageRepositoryProvider;

  public final Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider;

  public final Provider<TimezoneStorageRepository> timezoneStorageRepositoryProvider;

  public CoreModule_ProvideTimeZonesHelperFactory(
      CoreModule module,
      Provider<SettingsStorageRepository> settingsStorageRepositoryProvider,
      Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider,
      Provider<TimezoneStorageRepository> timezoneStorageRepositoryProvider) {
    this.module = module;
    this.settingsStorageRepositoryProvider = settingsStorageRepositoryProvider;
    this.topicsSubscriptionManagerProvider = topicsSubscriptionManagerProvider;
    this.timezoneStorageRepositoryProvider = timezoneStorageRepositoryProvider;
  }

  @Override
  public TimeZonesHelper get() {
    // Each provider is resolved once per get, so a provider that does not cache produces fresh
    // dependencies for every helper.
    return provideTimeZonesHelper(
        module,
        settingsStorageRepositoryProvider.get(),
        topicsSubscriptionManagerProvider.get(),
        timezoneStorageRepositoryProvider.get());
  }

  public static CoreModule_ProvideTimeZonesHelperFactory create(
      CoreModule module,
      Provider<SettingsStorageRepository> settingsStorageRepositoryProvider,
      Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider,
      Provider<TimezoneStorageRepository> timezoneStorageRepositoryProvider) {
    return new CoreModule_ProvideTimeZonesHelperFactory(
        module,
        settingsStorageRepositoryProvider,
        topicsSubscriptionManagerProvider,
        timezoneStorageRepositoryProvider);
  }

  public static TimeZonesHelper provideTimeZonesHelper(
      CoreModule instance,
      SettingsStorageRepository settingsStorageRepository,
      TopicsSubscriptionManager topicsSubscriptionManager,
      TimezoneStorageRepository timezoneStorageRepository) {
    // Throws NullPointerException with the given message if the module returns null.
    return Preconditions.checkNotNull(instance.provideTimeZonesHelper(
        settingsStorageRepository, topicsSubscriptionManager, timezoneStorageRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
