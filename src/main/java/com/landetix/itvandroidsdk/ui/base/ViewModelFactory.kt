/*
 * Builds the SDK's view models for ViewModelProvider from four dependencies held by the factory.
 * create checks the requested class against a fixed list of view model types in order, builds the
 * first match with the dependencies it needs, and casts it back to the requested type. Every view
 * model built here gets the same ItvCloud, UserRepository, ConfigRepository and CacheRepository
 * instances. Each opt-in interactor, by contrast, is built fresh for the view model that needs it.
 */
package com.landetix.itvandroidsdk.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.data.repository.config.ConfigRepository
import com.landetix.itvandroidsdk.data.repository.user.UserRepository
import com.landetix.itvandroidsdk.ui.authentication.PasscodeViewModel
import com.landetix.itvandroidsdk.ui.authentication.phone.PhoneViewModel
import com.landetix.itvandroidsdk.ui.cache.CacheRepository
import com.landetix.itvandroidsdk.ui.entry.EntryViewModel
import com.landetix.itvandroidsdk.ui.entry.broadcast.BroadcastQuizViewModel
import com.landetix.itvandroidsdk.ui.entry.broadcast.screens.submitscore.SubmitScoreViewModel
import com.landetix.itvandroidsdk.ui.entry.free.FreeEntryViewModel
import com.landetix.itvandroidsdk.ui.entry.optin.OptInInteractor
import com.landetix.itvandroidsdk.ui.entry.optin.OptInViewModel
import com.landetix.itvandroidsdk.ui.entry.optin.details.OptInDetailsViewModel
import com.landetix.itvandroidsdk.ui.entry.paid.payment.PaymentViewModel
import com.landetix.itvandroidsdk.ui.entry.paid.payment.success.PaymentSuccessViewModel
import com.landetix.itvandroidsdk.ui.entry.paid.processing.ProcessingViewModel
import com.landetix.itvandroidsdk.ui.entry.success.EntrySuccessViewModel
import kotlinx.coroutines.Dispatchers

class ViewModelFactory(
    val itvCloud: ItvCloud,
    val userRepository: UserRepository,
    val configRepository: ConfigRepository,
    val cacheRepository: CacheRepository
) : ViewModelProvider.Factory {

    /**
     * Called once per matching branch, so the payment, free-entry and submit-score view models
     * each get their own interactor; the cache repository is not passed to it.
     */
    private fun createOptInInteractor(): OptInInteractor {
        return OptInInteractor(
            itvCloud = itvCloud,
            userRepository = userRepository,
            configRepository = configRepository
        )
    }

    /**
     * The unchecked cast is valid because a branch is chosen only when modelClass is a supertype
     * of (or equal to) the class it builds.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Typed as BaseViewModel, so every branch must build a BaseViewModel subclass.
        val viewModel: BaseViewModel =
            when {
                // The check runs from requested class to built class, so order matters: asking for
                // ViewModel or BaseViewModel matches this first branch and returns an
                // EntryViewModel.
                modelClass.isAssignableFrom(EntryViewModel::class.java) -> {
                    EntryViewModel(
                        itvCloud = itvCloud,
                        userRepository = userRepository,
                        configRepository = configRepository,
                        cacheRepository = cacheRepository,
                        dispatcher = Dispatchers.Main
                    )
                }
                modelClass.isAssignableFrom(PhoneViewModel::class.java) -> {
                    // Needs only the cloud client, with no repositories.
                    PhoneViewModel(
                        itvCloud = itvCloud,
                        dispatcher = Dispatchers.Main
                    )
                }
                modelClass.isAssignableFrom(PasscodeViewModel::class.java) -> {
                    PasscodeViewModel(
                        itvCloud = itvCloud,
                        userRepository = userRepository,
                        dispatcher = Dispatchers.Main
                    )
                }
                // Payment is the only branch that gets both a config repository and an opt-in
                // interactor.
                modelClass.isAssignableFrom(PaymentViewModel::class.java) -> {
                    PaymentViewModel(
                        itvCloud = itvCloud,
                        userRepository = userRepository,
                        configRepository = configRepository,
                        optInInteractor = createOptInInteractor(),
                        dispatcher = Dispatchers.Main
                    )
                }
                // No dispatcher is passed here, unlike most branches, so the view model's own
                // default applies.
                modelClass.isAssignableFrom(PaymentSuccessViewModel::class.java) -> {
                    PaymentSuccessViewModel(
                        itvCloud = itvCloud,
                        userRepository = userRepository,
                        configRepository = configRepository
                    )
                }
                // Built with no dependencies at all.
                modelClass.isAssignableFrom(ProcessingViewModel::class.java) -> {
                    ProcessingViewModel()
                }
                modelClass.isAssignableFrom(FreeEntryViewModel::class.java) -> {
                    FreeEntryViewModel(
                        itvCloud = itvCloud,
                        userRepository = userRepository,
                        optInInteractor = createOptInInteractor(),
                        dispatcher = Dispatchers.Main
                    )
                }
                // Gets the cache repository but no config repository.
                modelClass.isAssignableFrom(BroadcastQuizViewModel::class.java) -> {
                    BroadcastQuizViewModel(
                        itvCloud = itvCloud,
                        userRepository = userRepository,
                        cacheRepository = cacheRepository,
                        dispatcher = Dispatchers.Main
                    )
                }
                // Also receives the cache repository alongside its own new interactor.
                modelClass.isAssignableFrom(SubmitScoreViewModel::class.java) -> {
                    SubmitScoreViewModel(
                        itvCloud = itvCloud,
                        optInInteractor = createOptInInteractor(),
                        userRepository = userRepository,
                        cacheRepository = cacheRepository,
                        dispatcher = Dispatchers.Main
                    )
                }
                // Like the payment-success branch, this one passes no dispatcher.
                modelClass.isAssignableFrom(EntrySuccessViewModel::class.java) -> {
                    EntrySuccessViewModel(
                        itvCloud = itvCloud,
                        userRepository = userRepository,
                        configRepository = configRepository
                    )
                }
                modelClass.isAssignableFrom(OptInViewModel::class.java) -> {
                    OptInViewModel(
                        itvCloud = itvCloud,
                        userRepository = userRepository,
                        configRepository = configRepository,
                        dispatcher = Dispatchers.Main
                    )
                }
                modelClass.isAssignableFrom(OptInDetailsViewModel::class.java) -> {
                    OptInDetailsViewModel(
                        itvCloud = itvCloud,
                        userRepository = userRepository,
                        configRepository = configRepository,
                        dispatcher = Dispatchers.Main
                    )
                }
                else -> {
                    // Reached for any class that is no supertype of a listed type; NoopViewModel,
                    // for example, is final and unlisted, so requesting it throws here.
                    throw IllegalArgumentException("Unknown ViewModel class")
                }
            }
        // Returns the same instance under the caller's requested type.
        return viewModel as T
    }

    companion object {

        /**
         * Shorthand for the constructor; it takes the same four dependencies in the same order.
         */
        fun create(
            itvCloud: ItvCloud,
            userRepository: UserRepository,
            configRepository: ConfigRepository,
            cacheRepository: CacheRepository
        ) = ViewModelFactory(itvCloud, userRepository, configRepository, cacheRepository)
    }
}
