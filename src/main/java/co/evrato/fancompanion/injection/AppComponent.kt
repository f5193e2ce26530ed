/*
 * Dagger component for Android screens and services, layered on the singleton `CoreComponent`. It
 * can supply only the types that `CoreComponent` exposes through its getters. Each `inject`
 * overload fills the `@Inject` members of the object passed to it. The caller must call `inject`
 * before reading those members. Overloads are chosen by static type, so a subclass passed as one
 * of these types gets only the members declared on that type and its supertypes.
 */
package co.evrato.fancompanion.injection

import co.evrato.fancompanion.injection.core.CoreComponent
import co.evrato.fancompanion.react.core.ReactFragment
import co.evrato.fancompanion.react.core.ReactFragmentActivity
import co.evrato.fancompanion.services.fcm.FcmRegistrationIntentService
import co.evrato.fancompanion.ui.HomeActivity
import co.evrato.fancompanion.ui.SplashActivity
import co.evrato.fancompanion.ui.navigation.RecommendedVideosFragment
import co.evrato.fancompanion.ui.navigation.developer.DevMenuFragment
import co.evrato.fancompanion.ui.navigation.discover.DiscoverFragment
import co.evrato.fancompanion.ui.navigation.discover.seeall.DiscoverSeeAllFragment
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment
import co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteFragment
import co.evrato.fancompanion.ui.navigation.vote.evrato.captcha.CaptchaVoteFragment
import co.evrato.fancompanion.ui.navigation.vote.evrato.twilio.TwilioVoteFragment
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicFragment

import dagger.Component

/**
 * Marked with the custom `AppScope`, so bindings annotated with it hold one instance per
 * `AppComponent`, separate from core singletons.
 */
@AppScope
@Component(
    dependencies = [CoreComponent::class]
)
interface AppComponent {

    fun inject(fragment: ReactFragment)
    fun inject(activity: ReactFragmentActivity)

    fun inject(service: FcmRegistrationIntentService)

    fun inject(activity: HomeActivity)

    fun inject(activity: SplashActivity)

    fun inject(recommendedVideosFragment: RecommendedVideosFragment)

    fun inject(fragment: DevMenuFragment)

    fun inject(discoverFragment: DiscoverFragment)
    fun inject(discoverSeeAllFragment: DiscoverSeeAllFragment)

    fun inject(fragment: LatestFragment)

    fun inject(fragment: Auth0VoteFragment)
    fun inject(fragment: CaptchaVoteFragment)
    fun inject(fragment: TwilioVoteFragment)
    fun inject(fragment: TectonicFragment)
}
