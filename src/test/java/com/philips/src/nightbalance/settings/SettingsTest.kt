/*
 * Tests settings after a login through LoginActivity with the Bluetooth service bound. Consent
 * switches load from the account's sharing and notification options and save back to them. Log out
 * clears the token and private key and stops the Bluetooth service. Deactivate and delete each
 * confirm in a dialog, clear the session, show a notice and end on the welcome screen. Backend
 * effects are checked on the account objects and the recorded requests, and delete also checks
 * that stored therapy progress is reset.
 */
package com.philips.src.nightbalance.settings

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Context
import android.widget.Switch
import com.google.gson.Gson
import com.philips.src.nightbalance.AppTest
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.WelcomeActivity
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.ble.TherapyDataInfo
import com.philips.src.nightbalance.click
import com.philips.src.nightbalance.dto.AutomatedNotificationsDto
import com.philips.src.nightbalance.dto.SharingOptionsDto
import com.philips.src.nightbalance.latestDialog
import com.philips.src.nightbalance.message
import com.philips.src.nightbalance.storage.BluetoothData
import com.philips.src.nightbalance.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unsigned.toUint

/** Consent settings, log out, deactivate and delete. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    @Before
    fun services() {
        bindBluetoothService()
    }

    /**
     * Each call builds and sets up a new settings activity.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun deactivateOrDelete() = settings().let {
        it.click(R.id.deactivateDeleteCell)
        follow(it, DeactivateOrDeleteActivity::class.java)
    }

    /**
     * True if any recorded backend request matches both the method and the path.
     */
    private fun called(method: String, path: String) = backend.requests.any { it.method == method && it.path == path }

    @Test
    fun consentSwitchesLoadFromTheAccountAndSave() {
        val account = logIn {
            sharingOptions = SharingOptionsDto(true, "2021-01-01 10:00:00", false, null, true, "2021-01-01 10:00:00", false, null)
            automatedNotifications = AutomatedNotificationsDto(true, "2021-01-01 10:00:00")
        }
        val from = settings()
        from.click(R.id.consentSettingsCell)
        val screen = follow(from, ConsentSettingsActivity::class.java)
        val switches = listOf(R.id.specialistSwitch, R.id.servicedeskSwitch, R.id.homecareSwitch, R.id.marketingSwitch, R.id.notificationsSwitch)
            .map { screen.findViewById<Switch>(it) }
        // Switch order is specialist, servicedesk, homecare, marketing, notifications.
        assertEquals(listOf(true, true, false, false, true), switches.map { it.isChecked })

        // Turns on marketing only; the saved list is in the order specialist, distributor,
        // support, research marketing.
        switches[3].isChecked = true
        screen.click(R.id.nextButton)
        waitFor("saved") { screen.isFinishing }
        val saved = account.sharingOptions!!
        assertEquals(listOf(true, false, true, true), listOf(saved.specialist, saved.distributor, saved.support, saved.researchMarketing))
        // An unchanged specialist consent keeps its earlier time, while marketing gets a new one.
        assertEquals("2021-01-01 10:00:00", saved.specialistTime)
        assertTrue(saved.researchMarketingTime != null && account.automatedNotifications!!.value)
    }

    @Test
    fun logOutClearsTheSessionAndReturnsToWelcome() {
        logIn()
        val screen = settings()
        screen.click(R.id.logOutCell)
        latestDialog()!!.tap(BUTTON_POSITIVE)
        waitFor("logout request") { called("POST", "/rest/v2/logout") }
        assertNull(storage.loadToken())
        assertNull(storage.getStringDecrypted("pgp.privateKey"))
        // Logging out is expected to stop the Bluetooth service.
        assertEquals(BluetoothService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        val welcome = follow(screen, WelcomeActivity::class.java)
        assertEquals(welcome.getString(R.string.LoggedOutNotification), latestDialog()!!.message)
    }

    @Test
    fun deactivateEndsTheAccountAndReturnsToWelcome() {
        val account = logIn()
        val screen = deactivateOrDelete()
        screen.click(R.id.deactivateAccountCell)
        latestDialog()!!.tap(BUTTON_POSITIVE)
        // Waits until the confirmation gives way to the deactivated notice, whose button then
        // leads to welcome.
        waitFor("deactivated dialog") { latestDialog()!!.message == screen.getString(R.string.AccountDeactivatedNotification) }
        assertFalse(account.active)
        assertNull(storage.loadToken())
        latestDialog()!!.tap(BUTTON_POSITIVE)
        follow(screen, WelcomeActivity::class.java)
    }

    @Test
    fun deleteRemovesTheAccountAndReturnsToWelcome() {
        logIn()
        val screen = deactivateOrDelete()
        // Pairing data and therapy progress at record 7 are stored first, so the reset after
        // delete can be seen.
        screen.storageManager.saveBluetoothData(BluetoothData().apply { isPaired = true; pairedDeviceSerialNumber = "NB0000000001" })
        screen.storageManager.saveTherapyDataInfo(TherapyDataInfo(7.toUint()))
        screen.click(R.id.deleteAccountCell)
        latestDialog()!!.tap(BUTTON_POSITIVE)
        waitFor("deleted dialog") { latestDialog()!!.message == screen.getString(R.string.AccountDeletedNotification) }
        assertNull(backend.account("ann@example.com"))
        assertNull(storage.loadToken())
        // Reads every therapy entry key from the secure preferences and decrypts each; exactly one
        // must remain, its next record back at 0.
        val therapyKeys = app.getSharedPreferences("preferences.secure", Context.MODE_PRIVATE).all.keys.filter { it.startsWith("therapy.data.info.") }
        assertEquals(listOf(0), therapyKeys.map { Gson().fromJson(storage.getStringDecrypted(it), TherapyDataInfo::class.java).nextRecordToReceive.toInt() })
        latestDialog()!!.tap(BUTTON_POSITIVE)
        follow(screen, WelcomeActivity::class.java)
    }
}
