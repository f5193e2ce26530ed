/*
 * Base view for pager route pages: construction inflates the subclass layout into this vertical,
 * horizontally centred LinearLayout, and bind fills it from a Competition. Subclasses keep running
 * animations in the shared lists and post delayed work on uiHandler, so detaching from the window
 * cancels them all.
 */
package com.landetix.itvandroidsdk.ui.entry.routes.pages

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewPropertyAnimator
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import com.landetix.itvandroidsdk.data.model.Competition
import kotlin.jvm.JvmOverloads

abstract class EntryRoutePage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val uiHandler by lazy { Handler(Looper.getMainLooper()) }
    val overshootInterpolator by lazy { OvershootInterpolator() }
    val animators = mutableListOf<ViewPropertyAnimator>()
    val objectAnimators = mutableListOf<Animator>()

    abstract val title: String

    @get:LayoutRes
    abstract val layoutResId: Int

    init {
        // Runs in the base constructor before subclass fields are initialised, so layoutResId must
        // come from a getter rather than a stored initializer.
        inflate(context, layoutResId, this)

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    abstract fun bind(competition: Competition)

    fun clearAnimators() {
        animators.forEach { it.cancel() }
        objectAnimators.forEach { it.cancel() }
        animators.clear()
        objectAnimators.clear()
    }

    override fun onDetachedFromWindow() {
        clearAnimators()
        // Passing null drops every pending callback and message on uiHandler, not just those with
        // one token.
        uiHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }
}
