/*
 * Supplies a TopicsHelper by passing a TopicsSubscriptionManager, resolved from its Provider, to
 * CoreModule's provideTopicsHelper. The static method carries the work, so DaggerCoreComponent can
 * call it with its own cached subscription manager instead of building a factory.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.ui.topics.TopicsHelper;
import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideTopicsHelperFactory implements Factory<TopicsHelper> {
  public final CoreModule module;

  public final Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider;

  public CoreModule_ProvideTopicsHelperFactory(
      CoreModule module,
      Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider) {
    this.module = module;
    this.topicsSubscriptionManagerProvider = topicsSubscriptionManagerProvider;
  }

  @Override
  public TopicsHelper get() {
    // The subscription manager is fetched at get time, not at construction, so the factory can be
    // built before that manager exists.
    return provideTopicsHelper(
        module, topicsSubscriptionManagerProvider.get());
  }

  public static CoreModule_ProvideTopicsHelperFactory create(
      CoreModule module,
      Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider) {
    return new CoreModule_ProvideTopicsHelperFactory(module, topicsSubscriptionManagerProvider);
  }

  public static TopicsHelper provideTopicsHelper(
      CoreModule instance,
      TopicsSubscriptionManager topicsSubscriptionManager) {
    // Null from the module is turned into a NullPointerException.
    return Preconditions.checkNotNull(instance.provideTopicsHelper(
        topicsSubscriptionManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
