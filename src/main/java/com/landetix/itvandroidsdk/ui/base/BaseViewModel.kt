package com.landetix.itvandroidsdk.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.landetix.itvandroidsdk.data.model.error.Error
import com.landetix.itvandroidsdk.ui.utilities.Page
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Base view model Class.
 * Also define the fundamental bricks of any ViewModel
 */
open class BaseViewModel(dispatcher: CoroutineDispatcher = Dispatchers.Main) : ViewModel(),
    CoroutineScope {

    /**
     * The plain Job means one failed child cancels the scope, so the launch helper below catches
     * everything inside the block.
     */
    override val coroutineContext: CoroutineContext = dispatcher + Job()

    val navigationStream: MutableLiveData<Page> by lazy { MutableLiveData<Page>() }
    val errorStream: MutableLiveData<Error> by lazy { MutableLiveData<Error>() }

    // region Data access

    /**
     * Cancels the child Jobs of this scope
     */
    fun clearData() {
        // Only children are cancelled, so the scope stays usable and new launches still run after
        // this call.
        coroutineContext.cancelChildren()
    }

    // endregion

    // region App inner use

    /**
     * Public launch method to be accessed by child ViewModels which will launch it within parent scope.
     * Any throwable other than a cancellation is passed to [onError]
     */
    fun launch(
        block: suspend () -> Unit,
        onError: (Throwable) -> Unit = {}
    ) {
        launch {
            try {
                block()
            } catch (throwable: Throwable) {
                // Cancellation is swallowed and never passed to onError, so clearing the scope
                // doesn't surface as an error.
                if (throwable !is CancellationException) {
                    onError(throwable)
                }
            }
        }
    }

    // endregion

    // region Kill switch

    /**
     * When the BaseViewModel is cleared, it will cancel its child coroutines as well
     */
    override fun onCleared() {
        // Children are cancelled before the base cleanup so no coroutine outlives the cleared
        // ViewModel.
        clearData()
        super.onCleared()
    }

    // endregion
}
