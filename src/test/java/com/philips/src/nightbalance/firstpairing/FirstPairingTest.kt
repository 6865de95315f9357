package com.philips.src.nightbalance.firstpairing

import android.os.Looper
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.SensorAppTest
import com.philips.src.nightbalance.click
import com.philips.src.nightbalance.dashboard.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** C1: first pairing from PairLunoaSensorActivity to MainActivity. */
@RunWith(RobolectricTestRunner::class)
class FirstPairingTest : SensorAppTest() {
    @Test
    fun pairsTheSensorAndRegistersItsSerial() {
        val start = Robolectric.buildActivity(PairLunoaSensorActivity::class.java).setup().get()
        start.click(R.id.nextButton)
        val turnOn = follow(start, TurnOnBleActivity::class.java)
        val scan = follow(turnOn, TurnYourDeviceActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        sensor.advertise()
        waitFor("sensor found") { shadowOf(scan).peekNextStartedActivity() != null }
        val pairing = follow(scan, PairingToLunoaActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        sensor.bond()
        waitFor("paired") { shadowOf(pairing).peekNextStartedActivity() != null }

        assertEquals(sensor.serial, backend.account(EMAIL)!!.serialNumber)
        assertEquals(sensor.address, appStorage.loadBluetoothData().macAddress)
        val success = follow(pairing, SuccessfullyPairedActivity::class.java)
        success.click(R.id.goButton)
        follow(success, MainActivity::class.java)
    }
}
