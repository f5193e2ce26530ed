/*
 * Shared Kotlin extension helpers for the UI layer: formatting money, dates, slugs and HTML text,
 * converting dp, reading device facts, gating code by API level, and adapting click, pager and
 * Glide callbacks to plain lambdas. Each helper stands alone and keeps no state, apart from the
 * listeners it attaches to views, pagers or requests.
 */
package com.landetix.itvandroidsdk.utilities.extensions

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.util.TypedValue
import android.view.View
import androidx.annotation.DimenRes
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.utilities.SafeClickListener
import java.text.NumberFormat
import java.util.Locale

/**
 * The amount is taken as pence: 1999 gives "£19.99". With fractionDigits 0, 1999 gives "£20".
 */
internal fun Number.asBritishPounds(fractionDigits: Int = 2): String {
    val format = NumberFormat.getCurrencyInstance(Locale.UK).apply {
        maximumFractionDigits = fractionDigits
    }

    return format.format(this.toFloat() / 100.0)
}

/**
 * Reads an already scaled dimension resource and rounds it to whole pixels.
 */
fun Context.dpToPx(@DimenRes id: Int): Int {
    return resources.getDimensionPixelSize(id)
}

/**
 * Turns HTML into plain text, so "<b>x</b>" becomes "x".
 */
fun String.escapeHtml(withNewLines: Boolean = false): String {
    val formattedString =
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
            this,
            Html.FROM_HTML_MODE_LEGACY
        ) else Html.fromHtml(this))
            .toString()

    // Every newline is removed unless withNewLines is true.
    return formattedString.filterTo(StringBuilder()) { withNewLines || it != '\n' }
        .toString()
}

@SuppressLint("HardwareIds")
fun Context.getUniqueDeviceId(): String {
    return android.provider.Settings.Secure
        .getString(contentResolver, android.provider.Settings.Secure.ANDROID_ID) ?: ""
}

/**
 * Runs the action only when some activity can resolve this intent.
 */
fun Intent.ifHandled(context: Context, action: () -> Unit) {
    if (resolveActivity(context.packageManager) != null) {
        action()
    }
}

/**
 * The answer comes from a boolean resource, so it follows the resource qualifiers in effect.
 */
fun Context.isTablet(): Boolean = resources.getBoolean(R.bool.is_tablet)

fun minApi(code: Int, action: () -> Unit) {
    if (Build.VERSION.SDK_INT >= code) {
        action()
    }
}

/**
 * On devices below the given API level, this version runs the fallback instead.
 */
fun minApi(code: Int, action: () -> Unit, or: () -> Unit = {}) {
    if (Build.VERSION.SDK_INT >= code) {
        action()
    } else {
        or()
    }
}

fun Context.notificationManager() =
    applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager

fun Fragment.notificationManager() = requireContext().notificationManager()

/**
 * Replaces any existing click listener with a debounced one that uses the default 500 ms interval.
 */
fun View.onClick(action: () -> Unit) {
    setOnClickListener(SafeClickListener({ action() }))
}

/**
 * Adds a listener rather than replacing one, so each call adds another callback; scroll state and
 * page selection are ignored.
 */
fun ViewPager.onPageScrolled(listener: (position: Int, positionOffset: Float) -> Unit) {
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            listener(position, positionOffset)
        }

        override fun onPageSelected(position: Int) {}
    })
}

/**
 * Returns null for an unknown or null name; matching is case-sensitive.
 */
inline fun <reified T : Enum<T>> safeValueOf(type: String?): T? {
    var result: T? = null

    try {
        result = java.lang.Enum.valueOf(T::class.java, type)
    } catch (ignore: Exception) {
    }

    return result
}

/**
 * Reorders the date part of "YYYY-MM-DDThh:mm" into "DD/MM/YYYY", dropping the time.
 */
fun String.toItvDateFormat() = substringBefore("T")
    .split("-")
    .reversed()
    .joinToString("/")

/**
 * "Rock & Roll!" becomes "rock -and- roll!", then "rock -and- roll", then "rock-and-roll", and
 * finally any leading or trailing hyphens are trimmed.
 */
fun String.toSlug() = lowercase(Locale.getDefault())
    .replace("&", "-and-")
    .replace("[^\\w\\s-]".toRegex(), "")
    .replace("[\\s_-]+".toRegex(), "-")
    .replace("^-+|-+$".toRegex(), "")

/**
 * The action runs once the load ends, on both success and failure.
 */
fun <T> RequestBuilder<T>.withLoadEndAction(action: () -> Unit): RequestBuilder<T> {
    return listener(object : RequestListener<T> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<T>?,
            isFirstResource: Boolean
        ): Boolean {
            action()
            // Returning false leaves Glide's own handling of the result in place.
            return false
        }

        override fun onResourceReady(
            resource: T,
            model: Any?,
            target: Target<T>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            action()
            return false
        }
    })
}

/**
 * Scales by screen density: 10 dp at density 2.0 gives 20 px, unrounded.
 */
fun Context.dpToPx(dp: Float): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        this.resources.displayMetrics
    )
}
