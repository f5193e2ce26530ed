/*
 * Extension helpers for Android views, text, the soft keyboard, snackbars and animations. The
 * small visibility setters (visible, gone, invisible) are the building blocks that the fade and
 * conditional-visibility helpers call. The animation helpers start their animation at once. Where
 * they return it, callers can attach listeners or cancel it. No state is shared: each function
 * acts only on its receiver and arguments.
 */
package com.landetix.itvandroidsdk.utilities.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.landetix.itvandroidsdk.R
import com.google.android.material.snackbar.Snackbar

/* ANIMATION HELPERS */

/**
 * Animates an integer value from [from] to [to] over a duration, passing each
 * intermediate value to [action].
 */
inline fun animateIntValue(
    from: Int,
    to: Int,
    duration: Long = 250,
    interpolator: Interpolator = AccelerateDecelerateInterpolator(),
    crossinline action: (Int) -> Unit
): Animator {
    // The action is crossinline because it runs later, inside the update listener lambda, not at
    // the call site.
    val valueAnimator = ValueAnimator.ofInt(from, to)
        .apply {
            this.duration = duration
            this.interpolator = interpolator
            // The cast holds because ofInt only produces Int values. For example, going from 0 to
            // 100 passes in values between 0 and 100 on each frame.
            this.addUpdateListener { action(it.animatedValue as Int) }
        }

    // The animator is started before it is returned, so listeners added by the caller, such as
    // withEndAction, are attached after start but still receive the end.
    valueAnimator.start()

    return valueAnimator
}

fun View.fadeIn(
    duration: Long = 250,
    delay: Long = 0
) {
    // The view is shown first and then made fully transparent, so the fade always starts from 0
    // even if the view was already opaque.
    visible()
    alpha = 0f
    animate()
        .alpha(1f)
        .setDuration(duration)
        .setInterpolator(DecelerateInterpolator())
        .setStartDelay(delay)
        .start()
}

/**
 * Fades the view out to 0% opacity.
 * When the animation is complete the view will be set to 100% opacity and hidden, as
 * [View.GONE] or [View.INVISIBLE] depending on [toGone], allowing the view to be faded in
 * again from the same state as it left.
 */
fun View.fadeOut(
    duration: Long = 250,
    delay: Long = 0,
    toGone: Boolean = true
): ViewPropertyAnimator {
    return animate()
        .alpha(0f)
        .setDuration(duration)
        .setInterpolator(DecelerateInterpolator())
        .setStartDelay(delay)
        .withEndAction {
            // Hiding happens only once the fade has ended, so the view stays laid out while it
            // fades.
            if (toGone) {
                gone()
            } else {
                invisible()
            }
            // Opacity is restored after hiding, so a later plain visible() shows the view opaque,
            // not invisible at alpha 0.
            alpha = 1f
        }.apply {
            // apply returns the same animator, so the caller gets the started animation.
            start()
        }
}

inline fun ViewGroup.forEachChild(action: (Int, View) -> Unit) {
    for (i in 0 until this.childCount) {
        val child = this.getChildAt(i)
        action(i, child)
    }
}

/* QUICK VISIBILITY CHANGES */

fun View.gone() {
    visibility = View.GONE
}

fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean {
    // Both GONE and INVISIBLE yield false.
    return when (visibility) {
        View.VISIBLE -> true
        else -> false
    }
}

fun Activity.screenSize(): DisplayMetrics {
    val displayMetrics = DisplayMetrics()
    // getMetrics fills the passed object in place with the default display's values.
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics
}

fun TextView.setStrikethroughText(text: String) {
    this.text = text
    // This assigns the flags rather than combining them, so the strikethrough flag alone replaces
    // any paint flags set before.
    this.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
}

fun TextView.setUnderlineText(text: String) {
    val spannableString = SpannableString(text)
    // The span covers the whole string, from 0 to its length.
    spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
    this@setUnderlineText.text = spannableString
}

fun View.shake(duration: Long = 750) {
    // Keyframes are pixel offsets spread evenly over the duration. The last is 0, so the view ends
    // back at its original position.
    ObjectAnimator.ofFloat(this, "translationX", 0f, -10f, 10f, -5f, 5f, 0f).apply {
        this.duration = duration
        this.interpolator = DecelerateInterpolator()
        start()
    }
}

fun View.showErrorSnackbar(
    message: String,
    duration: Int = 10000,
    @ColorRes colorRes: Int = R.color.itv_red,
    dismissAction: () -> Unit = {}
) {
    val snackbar = Snackbar
        .make(this, message, duration)

    snackbar.view.setBackgroundColor(ContextCompat.getColor(snackbar.view.context, colorRes))

    // If the Material text view is not found, the safe call skips the text styling and the
    // snackbar still shows.
    snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.apply {
        maxLines = 3
        setTextColor(Color.WHITE)
    }
    snackbar.setActionTextColor(Color.WHITE)
    // Tapping OK runs the caller's callback first, then dismisses the snackbar.
    snackbar.setAction("OK") {
        dismissAction()
        snackbar.dismiss()
    }
    snackbar.show()
}

fun Fragment.showKeyboard() {
    val inputMethodManager = this.requireContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.visibleIf(condition: Boolean) {
    if (condition) {
        visible()
    } else {
        gone()
    }
}

fun TextView.visibleIfNotBlank(text: String) {
    // Whitespace-only text counts as blank and hides the view, but it is still assigned to the
    // view below.
    if (!text.isBlank()) {
        visible()
    } else {
        gone()
    }
    this.text = text
}

/* UTILITY LISTENERS AND EXTENSIONS */

fun Animator.withEndAction(action: () -> Unit) {
    // AnimatorListenerAdapter also calls onAnimationEnd after a cancel, so the action runs on
    // cancellation too.
    val animatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            action()
        }
    }
    addListener(animatorListener)
}

/**
 * This reads from resources, so it needs no Activity. On an Activity receiver, the more specific
 * Activity.screenSize is chosen.
 */
fun Context.screenSize(): DisplayMetrics = this.resources.displayMetrics
