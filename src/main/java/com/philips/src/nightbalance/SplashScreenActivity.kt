/*
 * Launch router that opens MainActivity, WelcomeActivity or ChooseCountryOfResidenceActivity based
 * on stored state, then finishes so back does not return to it.
 */
package com.philips.src.nightbalance

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.philips.src.nightbalance.dashboard.MainActivity

class SplashScreenActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        startActivity(Intent(this, chooseActivity()))
        finish()
    }

    private fun chooseActivity(): Class<out Activity> =
        when {
            isLoggedIn() -> MainActivity::class.java
            isCountrySelected() -> WelcomeActivity::class.java
            else -> ChooseCountryOfResidenceActivity::class.java
        }

    /**
     * Logged in requires a stored token and account data, and isFirstLogin not being true; a null
     * isFirstLogin counts as not first login.
     */
    private fun isLoggedIn(): Boolean = storageManager.loadToken() != null && model.accountData != null && model.isFirstLogin != true

    private fun isCountrySelected(): Boolean = storageManager.loadCountryOfResidence() != null
}
