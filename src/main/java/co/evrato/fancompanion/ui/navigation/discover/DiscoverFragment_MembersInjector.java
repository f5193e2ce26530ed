/*
 * Gives a DiscoverFragment its topicsHelper by holding one Dagger provider and calling get() on it
 * each time injectMembers runs.
 */
package co.evrato.fancompanion.ui.navigation.discover;

import co.evrato.fancompanion.ui.topics.TopicsHelper;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class DiscoverFragment_MembersInjector implements MembersInjector<DiscoverFragment> {
  public final Provider<TopicsHelper> topicsHelperProvider;

  public DiscoverFragment_MembersInjector(Provider<TopicsHelper> topicsHelperProvider) {
    this.topicsHelperProvider = topicsHelperProvider;
  }

  public static MembersInjector<DiscoverFragment> create(
      Provider<TopicsHelper> topicsHelperProvider) {
    return new DiscoverFragment_MembersInjector(topicsHelperProvider);
  }

  @Override
  public void injectMembers(DiscoverFragment instance) {
    injectTopicsHelper(instance, topicsHelperProvider.get());
  }

  @InjectedFieldSignature("co.evrato.fancompanion.ui.navigation.discover.DiscoverFragment.topicsHelper")
  public static void injectTopicsHelper(DiscoverFragment instance, TopicsHelper topicsHelper) {
    // This is a direct field write, so DiscoverFragment.topicsHelper must remain non-private and
    // in this package.
    instance.topicsHelper = topicsHelper;
  }
}
