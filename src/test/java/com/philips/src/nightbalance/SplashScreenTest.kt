package com.philips.src.nightbalance

import com.philips.src.nightbalance.common.CountryOfResidence
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A1: the launcher routes by the stored session and country. */
@RunWith(RobolectricTestRunner::class)
class SplashScreenTest : AppTest() {
    private fun launch() = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()

    @Test
    fun freshInstallOpensTheCountryScreen() {
        follow(launch(), ChooseCountryOfResidenceActivity::class.java)
    }

    @Test
    fun storedCountryOpensWelcome() {
        storage.saveCountryOfResidence(CountryOfResidence("Austria", "+43", "AT"))
        follow(launch(), WelcomeActivity::class.java)
    }
}
