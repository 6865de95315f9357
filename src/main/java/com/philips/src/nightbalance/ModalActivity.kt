/*
 * Gives activities a slide-in from the bottom on each resume and a slide-out to the bottom when
 * finishing. Activities it starts open with the stay and bottom_slide_out animations.
 */
package com.philips.src.nightbalance

import android.app.ActivityOptions
import android.content.Intent

abstract class ModalActivity : DisposableActivity() {

    private var isAlreadyAnimated: Boolean = false

    override fun onResume() {
        super.onResume()
        overridePendingTransition(R.anim.bottom_slide_in, R.anim.stay)
    }

    override fun onPause() {
        super.onPause()
        // Only when finishing, so being paused under another activity keeps the default
        // transition.
        if (isFinishing) {
            overridePendingTransition(R.anim.stay, R.anim.bottom_slide_out)
        }
    }

    override fun startActivity(intent: Intent?) {
        isAlreadyAnimated = true
        super.startActivity(intent, ActivityOptions.makeCustomAnimation(this, R.anim.stay, R.anim.bottom_slide_out).toBundle())
    }
}
