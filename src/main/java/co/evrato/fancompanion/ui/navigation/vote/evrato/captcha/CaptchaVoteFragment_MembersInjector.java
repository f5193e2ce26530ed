/*
 * Supplies CaptchaVoteFragment with its TopicsHelper. injectMembers asks the held provider for an
 * instance on each call and hands it to the static injectTopicsHelper, which writes it into the
 * fragment's topicsHelper field. injectTopicsHelper can also be called on its own with an instance
 * that is already built.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.captcha;

import co.evrato.fancompanion.ui.topics.TopicsHelper;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@SuppressWarnings("KotlinInternal")
public final class CaptchaVoteFragment_MembersInjector implements MembersInjector<CaptchaVoteFragment> {
  /**
   * Source of the TopicsHelper. It is queried again on every injection rather than read once in
   * the constructor.
   */
  public final Provider<TopicsHelper> topicsHelperProvider;

  public CaptchaVoteFragment_MembersInjector(Provider<TopicsHelper> topicsHelperProvider) {
    this.topicsHelperProvider = topicsHelperProvider;
  }

  public static MembersInjector<CaptchaVoteFragment> create(
      Provider<TopicsHelper> topicsHelperProvider) {
    return new CaptchaVoteFragment_MembersInjector(topicsHelperProvider);
  }

  @Override
  public void injectMembers(CaptchaVoteFragment instance) {
    injectTopicsHelper(instance, topicsHelperProvider.get());
  }

  @InjectedFieldSignature("co.evrato.fancompanion.ui.navigation.vote.evrato.captcha.CaptchaVoteFragment.topicsHelper")
  public static void injectTopicsHelper(CaptchaVoteFragment instance, TopicsHelper topicsHelper) {
    // This is a plain field assignment, so the fragment's topicsHelper field must stay visible
    // from this package.
    instance.topicsHelper = topicsHelper;
  }
}
