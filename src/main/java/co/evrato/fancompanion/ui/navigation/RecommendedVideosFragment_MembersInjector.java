/*
 * Gives a RecommendedVideosFragment its topicsHelper by holding one Dagger provider and calling
 * get() on it each time injectMembers runs.
 */
package co.evrato.fancompanion.ui.navigation;

import co.evrato.fancompanion.ui.topics.TopicsHelper;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class RecommendedVideosFragment_MembersInjector implements MembersInjector<RecommendedVideosFragment> {
  public final Provider<TopicsHelper> topicsHelperProvider;

  public RecommendedVideosFragment_MembersInjector(Provider<TopicsHelper> topicsHelperProvider) {
    this.topicsHelperProvider = topicsHelperProvider;
  }

  public static MembersInjector<RecommendedVideosFragment> create(
      Provider<TopicsHelper> topicsHelperProvider) {
    return new RecommendedVideosFragment_MembersInjector(topicsHelperProvider);
  }

  @Override
  public void injectMembers(RecommendedVideosFragment instance) {
    injectTopicsHelper(instance, topicsHelperProvider.get());
  }

  @InjectedFieldSignature("co.evrato.fancompanion.ui.navigation.RecommendedVideosFragment.topicsHelper")
  public static void injectTopicsHelper(RecommendedVideosFragment instance,
      TopicsHelper topicsHelper) {
    // The direct assignment needs RecommendedVideosFragment.topicsHelper to stay non-private,
    // because this class writes it from the same package.
    instance.topicsHelper = topicsHelper;
  }
}
