/*
 * Opens a developer menu after a hidden tap gesture and a PIN dialog. On close, it tells a
 * listener whether topic subscriptions changed. devMenuTapListener counts taps and shows the
 * dialog. A matching entry snapshots the subscriptions and adds DevMenuFragment over
 * fragment_container. closeDevMenu pops that fragment and passes OnCloseListener the result of
 * comparing the snapshot with the current list.
 */
package co.evrato.fancompanion.ui.navigation.developer

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import co.evrato.fancompanion.R
import co.evrato.fancompanion.ui.topics.TopicsHelper
import co.evrato.mercury.tools.ListTools

/**
 * A helper class that encapsulates the logic for displaying and managing the Developer Menu.
 */
class DevMenuHelper(
    val context: Activity,
    private val fragmentManager: FragmentManager,
    private val topicsHelper: TopicsHelper
) {
    private var tapCount = 0
    private var lastTapTime: Long = 0
    /**
     * Set only in openDevMenu and read in closeDevMenu, so closing expects the menu to have been
     * opened through this helper.
     */
    private lateinit var subscriptionsBeforeOpenDevMenu: List<String>
    private var closeListener: DevMenuHelper.OnCloseListener? = null

    val devMenuTapListener = View.OnClickListener {
        val clickTime = System.currentTimeMillis()
        val tapInterval = 3000

        // The window is measured from the first tap of a run, not from the previous tap. For
        // example, a first tap at t=0 sets the count to 1, taps up to t=3000 ms keep counting, and
        // a tap at 3001 ms restarts the count at 1.
        if (lastTapTime == 0L || clickTime - lastTapTime > tapInterval) {
            lastTapTime = clickTime
            tapCount = 1
        } else {
            tapCount++
        }

        // Reaching ten resets the count but not lastTapTime, so taps still inside the same window
        // count again from 1.
        if (tapCount == 10) {
            tapCount = 0
            showPinDialog()
        }
    }

    fun isDevMenuOpen(): Boolean {
        // Fragments are added rather than replaced, so this checks the fragment most recently
        // placed in fragment_container.
        return fragmentManager.findFragmentById(R.id.fragment_container) is DevMenuFragment
    }

    private fun openDevMenu() {
        if (isDevMenuOpen()) {
            return
        }

        // The snapshot is taken before the fragment is added, so any toggles made in the menu show
        // up as a difference on close.
        subscriptionsBeforeOpenDevMenu = topicsHelper.subscriptionManager.getSubscriptionsList()

        val devMenuFragment = DevMenuFragment()
        val transaction = fragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
        transaction
            .add(R.id.fragment_container, devMenuFragment, DevMenuFragment::class.java.simpleName)
            .addToBackStack(null)
            .commit()
    }

    private fun showPinDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_dev_menu, null)
        val builder = AlertDialog.Builder(context, R.style.DialogTheme)
            .setView(view)
            .setPositiveButton(R.string.theme_localizable_ok_string) { dialog, _ ->
                val pin = (view.findViewById<View>(R.id.et_dev_menu) as EditText)
                    .text
                    .toString()
                // Only an exact match with the fixed string opens the menu; any other entry just
                // dismisses the dialog.
                if (pin.contentEquals("3DVE9lg")) {
                    openDevMenu()
                }
                dialog.dismiss()
            }
            .setNegativeButton(R.string.theme_localizable_cancel_string, DismissClickListener)
        // The dialog is not cancelable, so back or an outside touch cannot close it; only the two
        // buttons can.
        builder.setCancelable(false)
        builder.create().show()
    }

    fun closeDevMenu(): Boolean {
        try {

            val isDevMenuOpened = fragmentManager.findFragmentById(R.id.fragment_container) is DevMenuFragment
            // When the top fragment is not the menu, this returns false without touching the back
            // stack.
            if (!isDevMenuOpened) return false
            fragmentManager.popBackStack()
            closeListener?.proceed(
                areSubscriptionsEqual(
                    subscriptionsBeforeOpenDevMenu,
                    topicsHelper.subscriptionManager.getSubscriptionsList()
                )
            )
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    fun setOnCloseListener(listener: OnCloseListener) {
        closeListener = listener
    }

    private fun areSubscriptionsEqual(
            subscriptionsBeforeOpenDevMenu: List<String>,
            subscriptionsAfterCloseDevMenu: List<String>
    ): Boolean {
        // Sorting first means two lists with the same ids in a different order are compared in one
        // order. For example, [b, a] and [a, b] both become [a, b].
        val sortedSubscriptionsBefore = subscriptionsBeforeOpenDevMenu.sorted()
        val sortedSubscriptionsAfter = subscriptionsAfterCloseDevMenu.sorted()
        return ListTools.isEqual(sortedSubscriptionsBefore, sortedSubscriptionsAfter)
    }

    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    interface OnCloseListener {
        fun proceed(isSubscriptionsTheSame: Boolean)
    }
}
