/*
 * Shows an alert dialog only while its host AppCompatActivity can still take a window, and logs
 * instead of showing when the activity is finishing, is destroyed or has its window token
 * rejected.
 */
package co.evrato.fancompanion.ui.views

import android.content.Context
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

open class BaseAlertDialog(context: Context): AlertDialog(context) {

    companion object {
        private val className = BaseAlertDialog::class.java.name
    }

    /**
     * The activity is found through the ContextThemeWrapper's base context. If the context has any
     * other shape, nothing is shown and nothing is logged.
     */
    override fun show() {
        val currentActivity = (context as? ContextThemeWrapper)?.baseContext as? AppCompatActivity
        if (currentActivity != null) {
            if (!currentActivity.isFinishing && !currentActivity.isDestroyed) {
                try {
                    super.show()
                } catch (e: WindowManager.BadTokenException) {
                    Log.e(className, "Bad window token, you cannot show a dialog before an Activity is created or after it's hidden.", e)
                }
            } else {
                Log.e(className, "failure show dialog activity is finishing or destroyed")
            }
        }
    }
}
