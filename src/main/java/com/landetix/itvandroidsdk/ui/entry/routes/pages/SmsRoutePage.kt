/*
 * Shows the SMS entry route for a competition: bind fills in the number, message text and
 * description, and makes the message area open a messaging app with both prefilled. Once attached,
 * the page queues fade-outs of three small images and, a second later, starts a looping animation.
 * In each cycle those images pop in one after another and fade again, and the main image wobbles.
 * Every cycle clears the base page's animator lists first and re-posts itself on uiHandler 3500 ms
 * later, so the loop repeats for as long as that callback keeps running.
 */
package com.landetix.itvandroidsdk.ui.entry.routes.pages

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.utilities.extensions.fadeOut
import com.landetix.itvandroidsdk.utilities.extensions.ifHandled
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.visible

class SmsRoutePage @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : EntryRoutePage(context, attrs, defStyleAttr) {
    override val title: String
        get() = context.getString(R.string.title_sms)

    override fun bind(competition: Competition) {
        findViewById<TextView>(R.id.itvRouteSmsPhone).text = competition.entryRoutes.smsNumber
        findViewById<TextView>(R.id.itvRouteSmsText).text = competition.entryRoutes.smsText
        findViewById<TextView>(R.id.itvRouteSmsDescription).text = competition.entryRoutes.smsDescription
        findViewById<FlexboxLayout>(R.id.itvRouteSmsTextLayout).onClick {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // The number goes in the sms: URI so the app opens addressed to it; the sms_body
                // and address extras repeat the text and number for apps that read extras instead.
                data = Uri.parse("sms:${competition.entryRoutes.smsNumber}")
                putExtra("sms_body", competition.entryRoutes.smsText)
                putExtra("address", competition.entryRoutes.smsNumber)
            }
            // startActivity is called only inside the ifHandled block, so the tap goes through
            // that check before anything is launched.
            intent.ifHandled(context) {
                context.startActivity(intent)
            }
        }
    }

    override val layoutResId get() = R.layout.view_page_route_sms

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // These fade-outs sit in animators next to the ones startAnimation adds, so the
        // clearAnimators call at the start of each cycle also reaches them.
        animators.add(findViewById<ImageView>(R.id.itvRouteSmsImage1).fadeOut(duration = 500))
        animators.add(findViewById<ImageView>(R.id.itvRouteSmsImage2).fadeOut(duration = 500))
        animators.add(findViewById<ImageView>(R.id.itvRouteSmsImage3).fadeOut(duration = 500))

        // The first cycle starts 1000 ms after attach, after the 500 ms fade-outs queued above.
        uiHandler.postDelayed({
            startAnimation()
        }, 1000)
    }

    private fun startAnimation() {
        // This runs before anything new is added, so it acts on the previous cycle's entries: each
        // cycle adds three grow and three fade animators to animators, and one rotation to
        // objectAnimators.
        clearAnimators()

        // The previous cycle left the images faded out, so scale and alpha are reset to 0 to make
        // each one grow from nothing rather than from wherever the fade stopped.
        findViewById<ImageView>(R.id.itvRouteSmsImage1).apply {
            scaleY = 0f
            scaleX = 0f
            alpha = 0f
            visible()
        }
        findViewById<ImageView>(R.id.itvRouteSmsImage2).apply {
            scaleY = 0f
            scaleX = 0f
            alpha = 0f
            visible()
        }
        findViewById<ImageView>(R.id.itvRouteSmsImage3).apply {
            scaleY = 0f
            scaleX = 0f
            alpha = 0f
            visible()
        }

        // Start delays of 20, 100 and 200 ms stagger the three pops; at 500 ms each, the last one
        // ends about 700 ms into the cycle.
        findViewById<ImageView>(R.id.itvRouteSmsImage1).animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(500)
                .setInterpolator(overshootInterpolator)
                .setStartDelay(20).also {
                    animators.add(it)
                    it.start()
                }

        findViewById<ImageView>(R.id.itvRouteSmsImage2).animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(500)
                .setInterpolator(overshootInterpolator)
                .setStartDelay(100).also {
                    animators.add(it)
                    it.start()
                }

        findViewById<ImageView>(R.id.itvRouteSmsImage3).animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(500)
                .setInterpolator(overshootInterpolator)
                .setStartDelay(200)
                .withEndAction {
                    // Runs when the third image finishes growing, about 700 ms in: all three fade
                    // out while the main image wobbles.
                    animators.add(findViewById<ImageView>(R.id.itvRouteSmsImage1).fadeOut(duration = 2000))
                    animators.add(findViewById<ImageView>(R.id.itvRouteSmsImage2).fadeOut(duration = 2000))
                    animators.add(findViewById<ImageView>(R.id.itvRouteSmsImage3).fadeOut(duration = 2000))
                    // The main image turns through 0, -6, 6, -3, 3 and back to 0 degrees, a
                    // shrinking wobble that ends level, over five evenly spaced keyframe steps in
                    // 1000 ms after a 100 ms delay.
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.itvRouteSmsImage), "rotation", 0f, -6f, 6f, -3f, 3f, 0f).apply {
                        startDelay = 100
                        duration = 1000
                    }.also {
                        objectAnimators.add(it)
                        it.start()
                    }
                }.also {
                    animators.add(it)
                    it.start()
                }

        // The next cycle is scheduled 3500 ms after this one began; it is posted right away, not
        // from an end action, so the period does not depend on when the animations finish.
        uiHandler.postDelayed({
            startAnimation()
        }, 3500)
    }
}
