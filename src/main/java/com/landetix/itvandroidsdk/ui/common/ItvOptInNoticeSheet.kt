/*
 * A bottom sheet dialog that shows a privacy notice or terms as HTML passed in by the caller,
 * under the matching title. The factories store the HTML string and a title resource in the
 * arguments. onCreateView inflates the layout and registers a show listener. When the dialog
 * appears, the listener collapses the sheet to its automatic peek height, sets the title and
 * renders the HTML into a web view with JavaScript enabled.
 */
package com.landetix.itvandroidsdk.ui.common

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.landetix.itvandroidsdk.R
import kotlinx.android.synthetic.main.sheet_notice.*

class ItvOptInNoticeSheet : BottomSheetDialogFragment() {


    companion object {
        /**
         * The caller supplies the full HTML markup, stored under "DATA", and no URL is built here.
         */
        fun createPrivacyPolicy(data: String): ItvOptInNoticeSheet {
            val sheet = ItvOptInNoticeSheet()
            val args = Bundle()
            args.putString("DATA", data)
            args.putInt("TITLE", R.string.text_privacy_notice)
            sheet.arguments = args

            return sheet
        }

        /**
         * Same as the privacy variant except for the title resource.
         */
        fun createTermsConditions(data: String): ItvOptInNoticeSheet {
            val sheet = ItvOptInNoticeSheet()
            val args = Bundle()
            args.putString("DATA", data)
            args.putInt("TITLE", R.string.text_terms_conditions)
            sheet.arguments = args

            return sheet
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Work is deferred until the dialog is shown, when the view inflated below sits inside the
        // sheet.
        dialog!!.setOnShowListener(DialogInterface.OnShowListener { di ->
            val bottomSheetDialog = di as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            behavior.peekHeight = BottomSheetBehavior.PEEK_HEIGHT_AUTO
            // The sheet opens collapsed at the peek height the behavior picks itself.
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            arguments?.let {
                val titleRes = it.getInt("TITLE")
                itvPolicyTitle.setText(titleRes)
            }
            itvPolicyWebview.settings.javaScriptEnabled = true
            // No base or history URL is given, so the page comes from the string alone, read as
            // UTF-8 HTML.
            itvPolicyWebview.loadDataWithBaseURL(null, arguments?.getString("DATA"), "text/html", "UTF-8", null)
        })
        // The inflated view becomes the sheet's content, and the listener reads its children
        // later.
        return inflater.inflate(R.layout.sheet_notice, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
