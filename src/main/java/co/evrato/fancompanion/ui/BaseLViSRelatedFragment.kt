package co.evrato.fancompanion.ui

import android.os.Bundle
import android.view.View
import co.evrato.fancompanion.util.RxUtil
import io.reactivex.disposables.CompositeDisposable

/**
 * Provides centralized resubscription on LViS on close
 */
abstract class BaseLViSRelatedFragment : BaseFragment() {

    var lvisEventsDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * The close flag is ignored: every close emission triggers a resubscribe.
     */
    private fun onLvisCloseEvent(isClosed: Boolean?) {
        resubscribe()
    }

    fun resubscribe() {
        // Old LViS subscriptions are cleared before subscribing again, so repeated closes never
        // leave duplicate listeners.
        lvisEventsDisposable.clear()
        subscribeOnLViS()
    }

    fun subscribeToLvisClose(activity: HomeActivity) = generalDisposable.add(activity.lvisOnCloseSubject
            .compose(RxUtil.io())
            .subscribe({ onLvisCloseEvent(it) }, { this.onError(it) }))

    abstract fun subscribeOnLViS()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Subscribed each time a view is built; it lives in generalDisposable and ends with the
        // view.
        homeActivity?.let { subscribeToLvisClose(it) }
    }

    override fun onDestroyView() {
        lvisEventsDisposable.clear()
        super.onDestroyView()
    }
}
