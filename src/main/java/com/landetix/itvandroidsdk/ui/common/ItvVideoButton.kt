/*
 * A rounded play-control button that swaps between an icon and a progress spinner depending on its
 * state, and shrinks slightly while pressed. The state setter is the only place visibility of the
 * icon and spinner changes. The background and elevation are set once in init.
 */
package com.landetix.itvandroidsdk.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.visible

internal class ItvVideoButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * LOADING has no icon because the setter hides the image instead of setting a resource for it.
     */
    enum class State(@DrawableRes val iconRes: Int) {
        PLAY(R.drawable.ic_itv_play),
        PAUSE(R.drawable.ic_itv_pause),
        REPLAY(R.drawable.ic_itv_replay),
        LOADING(0)
    }

    /**
     * The PLAY default does not run the setter, so the layout's initial visibility stays until
     * state is first assigned.
     */
    var state: State = State.PLAY
        set(value) {
            field = value
            when (value) {
                State.LOADING ->{
                    findViewById<ImageView>(R.id.viewVideoButtonIcon).gone()
                    findViewById<ProgressBar>(R.id.viewVideoButtonProgress).visible()
                }
                else -> {
                    findViewById<ImageView>(R.id.viewVideoButtonIcon).setImageResource(value.iconRes)
                    findViewById<ImageView>(R.id.viewVideoButtonIcon).visible()
                    findViewById<ProgressBar>(R.id.viewVideoButtonProgress).gone()
                }
            }
        }

    init {
        inflate(context, R.layout.view_itv_video_button, this)
        background = ContextCompat.getDrawable(context, R.drawable.bg_video_button)
        // Elevation is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setElevation(this, context.dpToPx(R.dimen.itv_video_button_elevation).toFloat())
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A down press scales to 95 percent. Any other action, including moves, restores full
        // size.
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            scaleX = 0.95f
            scaleY = 0.95f
        } else {
            scaleX = 1f
            scaleY = 1f
        }
        // The super call keeps the normal click and press handling.
        return super.onTouchEvent(event)
    }

}
