/*
 * A bottom sheet that shows a web page about tokens. The page address comes from the configured
 * environment. The web view is set up and loaded only in the dialog's show listener, which runs
 * after onCreateView has returned the inflated layout that requireView needs.
 */
package com.landetix.itvandroidsdk.ui.common

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.landetix.itvandroidsdk.ItvConfig
import com.landetix.itvandroidsdk.R

internal class ItvTokensSheet : BottomSheetDialogFragment() {

    companion object {
        fun create(): ItvTokensSheet {
            return ItvTokensSheet()
        }
    }

    /**
     * Built once, on first use, by appending a fixed path to the environment's API URL.
     */
    private val contentUrl by lazy { "${ItvConfig.environment.apiUrl}api/api/html/what-are-tokens" }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // DialogFragment creates the dialog before onCreateView, so it is present here.
        dialog!!.setOnShowListener { dialog ->
            (dialog as BottomSheetDialog).let {
                val behaviour = BottomSheetBehavior.from(it.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!)
                // MATCH_PARENT equals -1, which BottomSheetBehavior treats as its automatic peek
                // height.
                behaviour.peekHeight = ViewGroup.LayoutParams.MATCH_PARENT
                behaviour.state = BottomSheetBehavior.STATE_COLLAPSED

                val webView = requireView().findViewById<WebView>(R.id.sheetTokensWebView)
                val webSettings: WebSettings = webView.settings
                // The page needs scripts, which is why the lint check is suppressed on this
                // method.
                webSettings.javaScriptEnabled = true

                webView.loadUrl(contentUrl)
            }
        }

        return inflater.inflate(R.layout.sheet_tokens, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
