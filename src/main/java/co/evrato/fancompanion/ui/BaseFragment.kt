/*
 * Base for fragments: subscriptions in generalDisposable end with the view, homeActivity gives the
 * host activity, and onError logs and reports to Crashlytics.
 */
package co.evrato.fancompanion.ui

import androidx.fragment.app.Fragment
import co.evrato.mercury.MLog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.disposables.CompositeDisposable

open class BaseFragment : Fragment() {
    var generalDisposable: CompositeDisposable = CompositeDisposable()

    override fun onDestroyView() {
        generalDisposable.clear()
        super.onDestroyView()
    }

    /**
     * A detached fragment yields null; a host of any other activity type throws
     * ClassCastException.
     */
    val homeActivity: HomeActivity?
        get() = this.activity as HomeActivity?

    fun onError(throwable: Throwable) {
        MLog.e("BaseActivity", "Error: ${throwable.message}")
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    companion object {
        const val TAG = "BaseFragment"
    }
}
