/*
 * Gives a DevMenuFragment its TopicsSubscriptionManager by holding one Dagger provider and calling
 * get() on it each time injectMembers runs.
 */
package co.evrato.fancompanion.ui.navigation.developer;

import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class DevMenuFragment_MembersInjector implements MembersInjector<DevMenuFragment> {
  public final Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider;

  public DevMenuFragment_MembersInjector(
      Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider) {
    this.topicsSubscriptionManagerProvider = topicsSubscriptionManagerProvider;
  }

  public static MembersInjector<DevMenuFragment> create(
      Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider) {
    return new DevMenuFragment_MembersInjector(topicsSubscriptionManagerProvider);
  }

  @Override
  public void injectMembers(DevMenuFragment instance) {
    // The provider is named topicsSubscriptionManagerProvider, but the target field is
    // mTopicsSubscriptionManager. The setter name and the annotation string follow the field name.
    injectMTopicsSubscriptionManager(instance, topicsSubscriptionManagerProvider.get());
  }

  @InjectedFieldSignature("co.evrato.fancompanion.ui.navigation.developer.DevMenuFragment.mTopicsSubscriptionManager")
  public static void injectMTopicsSubscriptionManager(DevMenuFragment instance,
      TopicsSubscriptionManager mTopicsSubscriptionManager) {
    // This writes the fragment's field directly, so the field must stay non-private for this
    // same-package assignment to compile.
    instance.mTopicsSubscriptionManager = mTopicsSubscriptionManager;
  }
}
