/*
 * Checks the sensor device screen for a paired sensor: serial and firmware labels, then unpairing
 * after a confirmation. Unpairing must send a DELETE on the device path, clear the backend
 * account's serial and clear local pairing. The test then pairs again through the settings pairing
 * screens, following each started activity until the sensor advertises and pairs. The device
 * screen is paused while those screens run and resumed at the end, when it must show the paired
 * sensor again.
 */
package com.philips.src.nightbalance.pairing

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.SensorAppTest
import com.philips.src.nightbalance.click
import com.philips.src.nightbalance.latestDialog
import com.philips.src.nightbalance.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sensor device screen shows the paired sensor, unpairs it, and pairs again from settings. */
@RunWith(RobolectricTestRunner::class)
class SensorDeviceTest : SensorAppTest() {
    @Test
    fun unpairsAndPairsAgain() {
        paired()
        val controller = Robolectric.buildActivity(SensorDeviceActivity::class.java).setup()
        val screen = controller.get()
        assertEquals(sensor.serial, screen.findViewById<TextView>(R.id.serialNumberLabel).text.toString())
        assertEquals("1.3.400", screen.findViewById<TextView>(R.id.firmwareVersionLabel).text.toString())

        // Unpair asks for confirmation first, which the next tap accepts.
        screen.click(R.id.unpairButton)
        latestDialog()!!.tap()
        waitFor("unpaired") { screen.findViewById<View>(R.id.deviceNotPairedContainer).visibility == View.VISIBLE }
        assertEquals("DELETE", backend.requests.last { it.path == "/rest/v2/device" }.method)
        assertNull(backend.account(EMAIL)!!.serialNumber)
        assertFalse(appStorage.loadBluetoothData().isPaired)

        screen.click(R.id.pairButton)
        // Paused so the pairing screens can run in front of it; it is resumed once the success
        // screen finishes.
        controller.pause()
        val turnOn = follow(screen, TurnOnBleSettingActivity::class.java)
        val scan = follow(turnOn, TurnOnDeviceSettingActivity::class.java)
        // Drains pending main-looper work on the scan screen before the sensor starts advertising.
        shadowOf(Looper.getMainLooper()).idle()
        sensor.advertise()
        waitFor("sensor found") { shadowOf(scan).peekNextStartedActivity() != null }
        val pairing = follow(scan, PairingToLunoaSettingActivity::class.java)
        waitFor("paired") { shadowOf(pairing).peekNextStartedActivity() != null }
        assertEquals(sensor.serial, backend.account(EMAIL)!!.serialNumber)
        val success = follow(pairing, SuccessfullyPairedSettingActivity::class.java)
        success.click(R.id.goButton)
        assertTrue(success.isFinishing)
        // Resuming lets the device screen redraw, and it must now show the paired info with the
        // new serial.
        controller.resume()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.devicePairedInfoContainer).visibility)
        assertEquals(sensor.serial, screen.findViewById<TextView>(R.id.serialNumberLabel).text.toString())
    }
}
