/*
 * Drives the country-of-residence picker. Confirming a country saves it and sends a version
 * request to that country's server. A served country then opens the welcome screen; an unserved
 * one shows the not-supported dialog and clears the saved choice.
 */
package com.philips.src.nightbalance.entry

import android.widget.Button
import android.widget.ImageButton
import android.widget.NumberPicker
import com.philips.src.nightbalance.AppTest
import com.philips.src.nightbalance.ChooseCountryOfResidenceActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.WelcomeActivity
import com.philips.src.nightbalance.latestDialog
import com.philips.src.nightbalance.title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Request

/** The country screen saves the choice and asks the country's server whether it is served. */
@RunWith(RobolectricTestRunner::class)
class ChooseCountryTest : AppTest() {
    /**
     * Built lazily, so the activity is only created on first use inside a test.
     */
    private val screen by lazy { Robolectric.buildActivity(ChooseCountryOfResidenceActivity::class.java).setup().get() }

    private fun confirm(index: Int) {
        // The picker's value is the index of the country in the screen's list; the button confirms
        // whatever is selected.
        screen.findViewById<NumberPicker>(R.id.countryPicker).value = index
        screen.findViewById<Button>(R.id.button).performClick()
    }

    private fun dialogTitle() = latestDialog()?.title

    @Test
    fun servedCountryIsSavedAndOpensWelcome() {
        confirm(1) // Austria
        // Both conditions are needed: the version request has reached the backend, and the next
        // screen has been started.
        waitFor("welcome") { backend.requests.isNotEmpty() && shadowOf(screen).peekNextStartedActivity() != null }
        follow(screen, WelcomeActivity::class.java)
        assertEquals("AT", storage.loadCountryOfResidence()?.code)
        // The request's first field is the country code, which shows that the version check went
        // to the chosen country's server, with no body.
        assertEquals(Request("AT", "GET", "/rest/v2/version", null), backend.requests.first())
    }

    @Test
    fun unservedCountryShowsNotSupportedAndClearsTheChoice() {
        confirm(12) // New Zealand, not in the stand-in's countries
        waitFor("dialog") { dialogTitle() != null }
        assertEquals(screen.getString(R.string.CountryNotSupportedTitle), dialogTitle())
        // After a refusal nothing stays saved and no screen is started.
        assertNull(storage.loadCountryOfResidence())
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun infoButtonShowsTheExplanation() {
        screen.findViewById<ImageButton>(R.id.infoButton).performClick()
        // The info dialog appears straight away on click, so no wait is needed.
        assertEquals(screen.getString(R.string.SelectCountryNotificationTitle), dialogTitle())
    }
}
