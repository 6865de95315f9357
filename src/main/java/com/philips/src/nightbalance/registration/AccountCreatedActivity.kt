/*
 * Shows the account-created screen and fades in its continue button. Pressing the button calls
 * finishAffinity, which closes this activity and the ones below it in the task, then opens
 * WelcomeActivity, so going back cannot re-enter the registration screens.
 */
package com.philips.src.nightbalance.registration

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.WelcomeActivity

class AccountCreatedActivity : DisposableActivity() {

    var fadeIn: Animation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_created)
        // The animation is loaded once here and started on the continue button at the end of
        // onCreate.
        fadeIn = AnimationUtils.loadAnimation(this@AccountCreatedActivity, R.anim.fade_in)
        findViewById<Button>(R.id.continueButton).setOnClickListener {
            // Because the activities are finished before WelcomeActivity starts, WelcomeActivity
            // becomes the only screen in the back stack.
            finishAffinity()
            startActivity(
                Intent(
                    this@AccountCreatedActivity,
                    WelcomeActivity::class.java
                )
            )
        }
        findViewById<Button>(R.id.continueButton).visibility = View.VISIBLE
        findViewById<Button>(R.id.continueButton).startAnimation(fadeIn)
    }
}
