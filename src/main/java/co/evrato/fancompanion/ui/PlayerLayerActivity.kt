/*
 * Hosts a full-screen, black-backed WebView player page given by the KEY_URL extra and lets that
 * page's script drive the activity through an object exposed as jsNativeBridge. The bridge reads a
 * JSON event and either opens a link in an external viewer, finishes with a URL handed back to the
 * caller, or just closes. Bridge calls come in off the main thread, so each action is posted with
 * runOnUiThread. Popup windows the page asks for are turned into an ACTION_VIEW intent for the
 * touched link rather than a new WebView.
 */
package co.evrato.fancompanion.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import co.evrato.fancompanion.R
import co.evrato.mercury.MLog
import co.evrato.mercury.tools.GsonTools
import co.evrato.mercury.tools.UrlTools

class PlayerLayerActivity : Activity() {

	companion object {
		private val TAG = PlayerLayerActivity::class.java.simpleName

		const val REQUEST_CODE = 11
		const val KEY_URL = "key_url"
		/**
		 * Used as the resultCode in setResult instead of RESULT_OK, so a caller must compare
		 * against this value to detect a returned URL.
		 */
		const val RESULT_DEEP_LINK_CODE = 11
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.fragment_player_layer)
		window.setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN
		)
		val mWebView = findViewById<WebView>(R.id.webview)
		mWebView.settings.javaScriptEnabled = true
		mWebView.settings.domStorageEnabled = true
		// Without multiple-window support, window.open and target=_blank links would never reach
		// onCreateWindow in PLChromeClient.
		mWebView.settings.setSupportMultipleWindows(true)
		// Lets the player start media without a tap.
		mWebView.settings.mediaPlaybackRequiresUserGesture = false
		mWebView.webChromeClient = PLChromeClient()
		mWebView.webViewClient = PLWebViewClient()
		// Only methods marked @JavascriptInterface on this object are callable from the page as
		// window.jsNativeBridge.
		mWebView.addJavascriptInterface(JsNativeBridge(), "jsNativeBridge")
		mWebView.setBackgroundColor(Color.parseColor("#000000"))
		val inputUrl = intent.getStringExtra(KEY_URL)
		mWebView.loadUrl(inputUrl)
	}

	/**
	 * The URL goes back under KEY_URL, the same key the input URL arrived under.
	 */
	fun finishWithUrl(inputUrl: String) {
		runOnUiThread {
			val result = Intent()
			result.putExtra(KEY_URL, inputUrl)
			setResult(RESULT_DEEP_LINK_CODE, result)
			finish()
		}
	}

	fun closePlayer() {
		runOnUiThread { finish() }
	}

	private inner class JsNativeBridge {
		@JavascriptInterface
		fun eventToBeCatched(name: String, value: String?) {
			MLog.d(TAG, "onOpenUrl. Name: $name")
			val jsonData = GsonTools.getJsonParser().parse(value).asJsonObject
			val actionName = jsonData["name"].asString
			val valueUrl = jsonData["value"].asString
			when (actionName) {
				"onOpenUrl" -> {
					openUrlInBrowser(valueUrl)
				}
				"onOpenUri" -> {
					finishWithUrl(valueUrl)
				}
				"onClose" -> {
					closePlayer()
				}
				else -> {
				}
			}
		}
	}

	fun openUrlInBrowser(url: String) {
		runOnUiThread {
			val fixedUrl = UrlTools.fixUrl(url)
			val openLinkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(fixedUrl))
			startActivity(openLinkIntent)
		}
	}

	override fun onBackPressed() {
		super.onBackPressed()
		// The portrait lock is applied only on API 27 exactly, after the default back handling.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		}
	}

	private inner class PLChromeClient : WebChromeClient() {
		override fun onCreateWindow(
			view: WebView,
			isDialog: Boolean,
			isUserGesture: Boolean,
			resultMsg: Message
		): Boolean {
			// The hit test extra is the URL under the last touch, or null when nothing linkable
			// was touched. Returning false reports that no window was created, so resultMsg is
			// never sent.
			val result = view.hitTestResult
			val link = result.extra
			val context = view.context
			if (link != null) {
				context.startActivity(
					Intent(
						Intent.ACTION_VIEW,
						Uri.parse(link)
					)
				)
			}
			return false
		}

		override fun getDefaultVideoPoster(): Bitmap? {
			// A 10x10 ARGB_8888 bitmap starts fully transparent, so it replaces the default poster
			// shown before playback.
			return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
		}
	}

	private inner class PLWebViewClient : WebViewClient() {
		override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
			super.onPageStarted(view, url, favicon)
		}

		override fun onPageFinished(view: WebView, url: String) {
			super.onPageFinished(view, url)
		}

		@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
		override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
			// Returning false from both overloads lets the WebView load every navigation itself;
			// the String overload only adds logging.
			return false
		}

		override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
			Log.d(TAG, "URL: $url")
			return false
		}
	}
}
