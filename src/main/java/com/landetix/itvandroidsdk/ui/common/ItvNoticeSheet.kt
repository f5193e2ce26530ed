/*
 * A bottom sheet dialog that shows a titled web page, either the privacy notice or the terms of
 * one competition, with the URL built from the current environment's API base. The factories put
 * the URL and a title string resource into the arguments. onCreateView only inflates the layout
 * and registers a show listener. When the dialog appears, that listener sizes the sheet, sets the
 * title and loads the page, because only then is the inflated content in place.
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
import com.landetix.itvandroidsdk.ItvConfig
import com.landetix.itvandroidsdk.R
import kotlinx.android.synthetic.main.sheet_notice.*

class ItvNoticeSheet : BottomSheetDialogFragment(){


    companion object{
        /**
         * The path is appended to apiUrl with no separator added, and the result is stored under
         * "URL" next to the title resource id under "TITLE".
         */
        fun createPrivacyPolicy() : ItvNoticeSheet {
            val sheet = ItvNoticeSheet()
            val args = Bundle()
            args.putString("URL", (ItvConfig.environment.apiUrl + "api/api/html/privacy-notice"))
            args.putInt("TITLE", R.string.text_privacy_notice)
            sheet.arguments = args

            return sheet
        }

        /**
         * The id becomes the last path segment; for example, id 42 gives a URL ending in
         * "terms-and-conditions/42".
         */
        fun createTermsConditions(competitionId:Long) : ItvNoticeSheet {
            val sheet = ItvNoticeSheet()
            val args = Bundle()
            args.putString("URL", (ItvConfig.environment.apiUrl + "api/api/html/terms-and-conditions/" + competitionId))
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
        // The dialog already exists at this point, but its content views are used only once it is
        // shown.
        dialog!!.setOnShowListener(DialogInterface.OnShowListener { di ->
            val bottomSheetDialog = di as BottomSheetDialog
            // This is the Material container that hosts the content returned below, and its
            // behavior controls how tall the sheet opens.
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            behavior.peekHeight = BottomSheetBehavior.PEEK_HEIGHT_AUTO
            // The sheet opens collapsed at the automatically chosen peek height instead of fully
            // expanded.
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            arguments?.let {
                // getInt gives 0 for a missing key, but both factories always set it.
                val titleRes = it.getInt("TITLE")
                itvPolicyTitle.setText(titleRes)
            }
            itvPolicyWebview.settings.javaScriptEnabled = true
            itvPolicyWebview.loadUrl(arguments?.getString("URL"))
        })
        // The returned view becomes the sheet's content, and the show listener above later reads
        // its title and web view.
        return inflater.inflate(R.layout.sheet_notice, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
