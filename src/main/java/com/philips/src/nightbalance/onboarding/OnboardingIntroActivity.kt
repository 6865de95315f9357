/*
 * Shows the first onboarding screen, greeting the user by first name. It also prepares the shared
 * onboarding and account update objects that the following steps fill in.
 */
package com.philips.src.nightbalance.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.dto.OnboardingDto
import com.philips.src.nightbalance.dto.UpdateAccountRequestDto
import kotlinx.android.synthetic.main.activity_onboarding_intro.*

class OnboardingIntroActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)

        setContentView(R.layout.activity_onboarding_intro)

        welcomeLabel.text =
            getString(R.string.FirstLoginIntroduction1).replace("\\{\\d\\}".toRegex(), "%1s")
                .format(model.accountData?.firstName)

        setUpContinueButton()
        setUpModelData()
    }

    // The objects are created only when absent, so values set on an earlier pass are kept. Name
    // and country are then copied from the current account data.
    private fun setUpModelData() {
        if (model.onboardingDto == null) {
            model.onboardingDto = OnboardingDto()
        }

        if (model.updateAccountData == null) {
            model.updateAccountData = UpdateAccountRequestDto()
        }

        model.updateAccountData?.firstName = model.accountData?.firstName
        model.updateAccountData?.lastName = model.accountData?.lastName
        model.updateAccountData?.country = model.accountData?.country
    }

    private fun setUpContinueButton() {
        continueButton.setOnClickListener { openDataSharingActivity() }
        continueButton.visibility = View.VISIBLE
        continueButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in))
    }

    private fun openDataSharingActivity() {
        startActivity(Intent(this, DataSharingActivity::class.java))
        // Finishing removes the intro from the back stack, so pressing back from the consent step
        // does not return here.
        finish()
    }
}
