/*
 * Gives activities one shared subscription container, error reporting to the log and Crashlytics,
 * and a single reusable popup. Callers on any thread use showGeneralPopup, which moves to the UI
 * thread before displayGeneralPopup builds and shows the dialog. showNoNetworkErrorDialog fills
 * that popup with network-error texts and a retry listener.
 */
package co.evrato.fancompanion.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.ui.views.GeneralPopup
import co.evrato.mercury.MLog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : AppCompatActivity() {

    private var generalPopup: GeneralPopup? = null

    /**
     * Cleared rather than disposed in onDestroy, so the same container object stays usable after
     * clearing.
     */
    var compositeDisposable: CompositeDisposable = CompositeDisposable()

    private fun displayGeneralPopup(title: String, body: String, buttonText: String, listener: View.OnClickListener?) {
        // No popup is created once the activity is finishing.
        if (!isFinishing) {
            // Only one popup reference is kept, so a visible previous popup is dismissed before
            // the field is overwritten; otherwise it would stay on screen with nothing left to
            // dismiss it.
            if (generalPopup?.isShowing == true) generalPopup?.dismiss()
            generalPopup = GeneralPopup(this, title, body, buttonText, listener, R.style.DialogTheme, RMApplication.isTablet)
            generalPopup?.window?.attributes?.windowAnimations = R.style.DialogAnimation
            generalPopup?.show()
        }
    }

    override fun onDestroy() {
        // Subscriptions are cleared before the superclass tears the activity down.
        compositeDisposable.clear()
        super.onDestroy()
    }

    fun onError(throwable: Throwable) {
        MLog.e(TAG, "Error: ${throwable.message}")
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    fun showGeneralPopup(title: String, body: String, buttonText: String, clickListener: View.OnClickListener?) {
        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise, so background Rx callbacks can call this.
        runOnUiThread { displayGeneralPopup(title, body, buttonText, clickListener) }
    }

    fun showNoNetworkErrorDialog(retryListener: View.OnClickListener) {
        showGeneralPopup(getString(R.string.theme_localizable_network_error_string),
                getString(R.string.theme_localizable_error_no_internet_connection_string),
                getString(R.string.theme_localizable_retry_string),
                retryListener)
    }

    companion object {
        const val TAG = "BaseActivity"
    }
}
