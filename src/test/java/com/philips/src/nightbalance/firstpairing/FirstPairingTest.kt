/*
 * Follows the first sensor pairing from the start screen through the Bluetooth and scanning
 * screens to the pairing screen and on to the main screen. The test sensor first advertises and
 * then bonds. The backend account must then hold its serial, and local storage must hold its
 * address. Other tests cover a refused bond and a device that reports only GPS location.
 */
package com.philips.src.nightbalance.firstpairing

import android.location.LocationManager
import android.os.Looper
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.SensorAppTest
import com.philips.src.nightbalance.click
import com.philips.src.nightbalance.dashboard.MainActivity
import com.philips.src.nightbalance.latestDialog
import com.philips.src.nightbalance.pairing.TurnOnBleSettingActivity
import com.philips.src.nightbalance.pairing.TurnOnDeviceSettingActivity
import com.philips.src.nightbalance.title
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** First pairing from PairLunoaSensorActivity to MainActivity. */
@RunWith(RobolectricTestRunner::class)
class FirstPairingTest : SensorAppTest() {
    /** From the first pairing screen to the pairing screen, which asks the service to pair. */
    private fun pairingScreen(): PairingToLunoaActivity {
        // Setup runs the start screen to resumed, and its next button leads on to the Bluetooth
        // step.
        val start = Robolectric.buildActivity(PairLunoaSensorActivity::class.java).setup().get()
        start.click(R.id.nextButton)
        val turnOn = follow(start, TurnOnBleActivity::class.java)
        val scan = follow(turnOn, TurnYourDeviceActivity::class.java)
        // Letting the main looper run makes the scan start before the sensor advertises, so the
        // advertisement is seen.
        shadowOf(Looper.getMainLooper()).idle()
        sensor.advertise()
        // Finding the sensor starts the pairing screen asynchronously.
        waitFor("sensor found") { shadowOf(scan).peekNextStartedActivity() != null }
        val pairing = follow(scan, PairingToLunoaActivity::class.java)
        // Running the looper once more lets the pairing screen ask the service to pair before the
        // test bonds or waits.
        shadowOf(Looper.getMainLooper()).idle()
        return pairing
    }

    @Test
    fun pairsTheSensorAndRegistersItsSerial() {
        val pairing = pairingScreen()
        sensor.bond()
        waitFor("paired") { shadowOf(pairing).peekNextStartedActivity() != null }

        // The pairing registers the sensor's serial on the signed-in account.
        assertEquals(sensor.serial, backend.account(EMAIL)!!.serialNumber)
        // The sensor's MAC address is saved in the app's Bluetooth data.
        assertEquals(sensor.address, appStorage.loadBluetoothData().macAddress)
        val success = follow(pairing, SuccessfullyPairedActivity::class.java)
        success.click(R.id.goButton)
        follow(success, MainActivity::class.java)
    }

    @Test
    fun refusedBondEndsInUnableToPair() {
        // Set before the pairing screen is reached, so the bond attempt made there fails.
        shadowOf(sensor.device).setCreatedBond(false)
        val pairing = pairingScreen()
        // No screen is started; the unable-to-pair dialog is the only outcome checked.
        waitFor("unable to pair") { latestDialog()?.title == pairing.getString(R.string.UnableToPairNotificationTitle) }
    }

    @Test
    fun gpsOnlyLocationCountsAsOn() {
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // Network location is off and GPS is on, so location counts as on even though only one
        // provider is enabled.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        listOf(TurnOnBleActivity::class.java to TurnYourDeviceActivity::class.java,
            TurnOnBleSettingActivity::class.java to TurnOnDeviceSettingActivity::class.java).forEach { (from, to) ->
            val screen = Robolectric.buildActivity(from).setup().get()
            // Each Bluetooth screen forwards straight to its device screen during setup, which
            // shows the location check passed.
            assertEquals(to.name, shadowOf(screen).nextStartedActivity?.component?.className)
        }
    }
}
