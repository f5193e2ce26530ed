/*
 * Shows a promotional buzzer dialog for an Element at most once per element id, recording shown
 * ids as JSON in preferences under "key_promote_buzzer_state". show() checks that record, reads
 * texts and a skin key through Parser, falls back to localized button labels, stops if the skin is
 * unknown, then posts ShowBuzzerDialogRunnable onto the HomeActivity UI thread. One dialog and the
 * id it belongs to live in object-level fields shared by all callers, and building a new dialog
 * dismisses the previous one. Confirm dismisses and then hands the skin key to the caller's
 * OnClickListener; reject only dismisses; both clicks and each view are sent to analytics.
 */
package co.evrato.fancompanion.ui

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.lvis.LViSBridge.Parser
import co.evrato.fancompanion.model.PromoteBuzzerPopup
import co.evrato.fancompanion.model.PromoteBuzzerState
import co.evrato.fancompanion.services.analytics.AnalyticsTracking
import co.evrato.fancompanion.util.BuzzerHelper
import co.evrato.fancompanion.util.GlobalHelper
import co.evrato.mercury.MLog
import co.evrato.mercury.tools.GsonTools
import co.evrato.mercury.tools.PrefsTools
import com.squareup.picasso.Picasso
import uk.co.evrato.lvis.model.elements.base.Element

object PromoteBuzzerHelper {
	private val TAG = PromoteBuzzerHelper::class.java.simpleName

	/**
	 * Stays non-null after the dialog closes, which is why isDialogShowing also checks isShowing.
	 */
	private var mAlertDialog: AlertDialog? = null
	/**
	 * Set when a dialog is shown and cleared by dismiss(); dismiss(idElement) compares against it.
	 */
	private var mCurrentElementId: String? = null

	internal fun isDialogShowing(): Boolean {
		return mAlertDialog != null && mAlertDialog!!.isShowing
	}

	fun show(
		context: Context,
		element: Element,
		buttonOkListener:OnClickListener
	) {
		val idElement = element.id
		// The element is marked only once the dialog is actually shown in the runnable, so an
		// element skipped here for a missing skin can still appear later.
		if (!isAlreadyShowed(idElement)){
			val image = Parser.getPromoteBuzzerImage(element)
			val title = Parser.getPromoteBuzzerTitle(element)
			val text = Parser.getPromoteBuzzerText(element)
			val confirmText = Parser.getPromoteBuzzerConfirmText(element)
			val rejectText= Parser.getPromoteBuzzerRejectText(element)
			// Null or empty labels fall back to resources, e.g. a confirm text of "" becomes
			// theme_localizable_confirm_string.
			val buttonOkText = if (confirmText != null && !TextUtils.isEmpty(confirmText))
				confirmText
			else
				context.resources.getString(R.string.theme_localizable_confirm_string)
			val buttonCancelText = if (rejectText != null && !TextUtils.isEmpty(rejectText))
				rejectText
			else
				context.resources.getString(R.string.theme_localizable_cancel_string)
			val buzzerKey = Parser.getPromoteBuzzerSkinKey(element)
			// An unknown skin key means no dialog and no record.
			if (!BuzzerHelper.isSkinExists(buzzerKey)) {
				return
			}
			showDialog(
				context,
				idElement,
				image,
				title,
				text,
				buttonOkText,
				buttonCancelText,
				DismissOnClickListener,
				ConfirmClickListener(buttonOkListener, buzzerKey)
			)
		}
	}

	private object DismissOnClickListener : View.OnClickListener {
		override fun onClick(view: View?) {
			if (mAlertDialog != null) {
				dismiss()
			}
		}
	}

	class ConfirmClickListener(
		private val listener: PromoteBuzzerHelper.OnClickListener,
		private val buzzerKey:String
	) : View.OnClickListener {
		/**
		 * The dialog is closed before the caller's listener runs with the skin key.
		 */
		override fun onClick(view: View) {
			if (mAlertDialog != null) {
				dismiss()
			}
			listener.onClick(view, buzzerKey)
		}
	}

	/**
	 * Acts only while the dialog is visible; clearing the id keeps a later dismiss(idElement) from
	 * matching.
	 */
	fun dismiss() {
		if (isDialogShowing()) {
			mCurrentElementId = null
			mAlertDialog!!.dismiss()
		}
	}

	private fun showDialog(
		context: Context?, elementId: String, image: String?, title: String,
		text: String, confirmText:String?, rejectText:String?, dismissListener: View.OnClickListener, confirmListener: View.OnClickListener
	) {
		if (context == null) {
			return
		}
		// The context must be a HomeActivity; any other type throws on this cast.
		val activeActivity = context as HomeActivity?
		activeActivity!!.runOnUiThread(
			ShowBuzzerDialogRunnable(
				context,
				title,
				text,
				image,
				confirmText,
				rejectText,
				confirmListener,
				dismissListener,
				elementId
			)
		)
	}

	private class ShowBuzzerDialogRunnable(
		private val context: Context,
		private val title: String?,
		private val text: String?,
		private val image: String?,
		private val confirmText:String?,
		private val rejectText:String?,
		private val confirmListener: View.OnClickListener,
		private val dismissListener: View.OnClickListener
		,private val elementId: String
	) : Runnable {

		override fun run() {
			// Closing the previous dialog first keeps only one buzzer dialog open and lets
			// mCurrentElementId switch to the new element.
			if (mAlertDialog != null) {
				dismiss()
			}
			val builder = AlertDialog.Builder(context)
			val layoutInflater = (context as HomeActivity).layoutInflater
			// Back presses and outside taps cannot close it; only the buttons or a dismiss call
			// do.
			builder.setCancelable(false)
			val view = layoutInflater.inflate(R.layout.dialog_promote_buzzer, null)
			val icon: ImageView = view.findViewById(R.id.image)
			val titleView: TextView = view.findViewById(R.id.title)
			val textView: TextView = view.findViewById(R.id.text)
			val buttonOK: Button = view.findViewById(R.id.ok)
			val buttonCancel: TextView = view.findViewById(R.id.cancel)
			titleView.text = title
			textView.text = text
			Picasso.with(context).load(image).into(icon)
			buttonOK.text = confirmText
			buttonCancel.text = rejectText
			buttonOK.setOnClickListener { v ->
				//Track Confirm Clicked
				RMApplication.sGlobalAnalyticsTracker.track(
					AnalyticsTracking.getBuzzerPopUpClick("Confirm")
				)

				confirmListener.onClick(v)
			}
			buttonCancel.setOnClickListener { v ->
				//Track Reject Clicked
				RMApplication.sGlobalAnalyticsTracker.track(
					AnalyticsTracking.getBuzzerPopUpClick("Reject")
				)
				dismissListener.onClick(v)
			}
			builder.setView(view)
			mAlertDialog = builder.create()
			mAlertDialog!!.window!!.attributes.windowAnimations =
				R.style.DialogAnimation
			// The id is recorded before show so dismiss(idElement) can match this dialog.
			mCurrentElementId = elementId
			mAlertDialog!!.show()
			GlobalHelper.fixDialogWidth(context, mAlertDialog!!)
			// Recorded only after show, so an element whose dialog was never built is not marked.
			markAsShowed(elementId)

			//Track Pop-up view
			RMApplication.sGlobalAnalyticsTracker.track(
				AnalyticsTracking.getBuzzerPopUpView()
			)
		}

	}

	@SuppressLint("UseSparseArrays")
	fun markAsShowed(elementId: String) {
		val promoteBuzzerState = PromoteBuzzerState(true, System.currentTimeMillis())
		val promoteBuzzerJsonRead = PrefsTools.readString("key_promote_buzzer_state")
		MLog.d(TAG, "markAsShowed promoteBuzzerJsonRead = $promoteBuzzerJsonRead")
		val promoteBuzzerHistory = if (TextUtils.isEmpty(promoteBuzzerJsonRead))
			PromoteBuzzerPopup()
		else
			GsonTools.getGson().fromJson(promoteBuzzerJsonRead, PromoteBuzzerPopup::class.java)
				?: PromoteBuzzerPopup()
		var elementHistory = promoteBuzzerHistory.elements
		if (elementHistory == null) {
			elementHistory = HashMap()
		}
		elementHistory[elementId] = promoteBuzzerState
		promoteBuzzerHistory.elements = elementHistory
		val promoteBuzzerJsonSave = GsonTools.getGson().toJson(promoteBuzzerHistory)
		MLog.d(
			TAG,
			"markAsShowed promoteBuzzerJsonSave = $promoteBuzzerJsonSave"
		)
		PrefsTools.writeString("key_promote_buzzer_state", promoteBuzzerJsonSave)
	}

	@SuppressLint("UseSparseArrays")
	private fun isAlreadyShowed(elementId: String): Boolean {
		var isAlreadyShowed = false
		val promoteBuzzerHistory: PromoteBuzzerPopup
		val promoteBuzzerJsonRead = PrefsTools.readString("key_promote_buzzer_state")
		MLog.d(
			TAG,
			"isAlreadyShowed promoteBuzzerJsonRead = $promoteBuzzerJsonRead"
		)
		if (!TextUtils.isEmpty(promoteBuzzerJsonRead)) {
			promoteBuzzerHistory = GsonTools.getGson().fromJson(
				promoteBuzzerJsonRead,
				PromoteBuzzerPopup::class.java
			)
				?: PromoteBuzzerPopup()
			var elementHistory = promoteBuzzerHistory.elements
			if (elementHistory == null) {
				elementHistory = HashMap()
			}
			val currentElement = elementHistory[elementId]
			// Example: no entry gives false, an entry with isShowed false gives false, an entry
			// with isShowed true gives true.
			isAlreadyShowed = !(currentElement == null || !currentElement.isShowed)
		}
		return isAlreadyShowed
	}

	/**
	 * Closes the dialog only if it was shown for this element; the dismiss() call still does
	 * nothing when that dialog is no longer visible.
	 */
	fun dismiss(idElement: String) {
		if (mAlertDialog != null && mCurrentElementId != null && mCurrentElementId!!.contentEquals(
				idElement
			)
		) {
			dismiss()
		}
	}

	/**
	 * Receives the clicked view and the skin key of the confirmed promotion.
	 */
	interface OnClickListener {
		fun onClick(v: View, buzzerKey: String)
	}

}
