package com.philips.src.nightbalance

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.dashboard.MainActivity
import com.philips.src.nightbalance.login.LoginActivity
import com.philips.src.nightbalance.storage.BluetoothData
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.Account
import stubs.sensor.SensorStub
import java.util.Date

/**
 * Base of the tests that need the sensor: Bluetooth and location on, a user logged in through LoginActivity,
 * the simulated sensor, and the real BluetoothService bound as Android would bind it.
 */
abstract class SensorAppTest : AppTest() {
    lateinit var sensor: SensorStub
    lateinit var service: BluetoothService

    @Before
    fun setUpSensorAndLogIn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        sensor = SensorStub()

        shadowOf(signIn(Account().apply { username = EMAIL; password = PASSWORD; firstLogin = false; consentApprovalTime = "2020-01-01 00:00:00" })).nextStartedActivity
        service = bindBluetoothService()
    }

    /** The app's own storage (the service's), with the logged-in user's model loaded. */
    val appStorage get() = service.secureStorageManager

    /** MainActivity as after login, with the BluetoothService it starts given its start command. */
    fun startMain(): MainActivity {
        mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 1)
        return mainController.get()
    }
    lateinit var mainController: ActivityController<MainActivity>

    /** Like waitFor, for the app's timers that take longer than 15 s. */
    fun waitLong(what: String, seconds: Int, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        waitFor(what, done)
    }

    /** What the pairing left behind: the sensor bonded, its data stored and its serial on the account. */
    fun paired(firmware: String = sensor.firmware) {
        sensor.bond()
        backend.account(EMAIL)!!.serialNumber = sensor.serial
        appStorage.saveBluetoothData(BluetoothData().apply {
            isPaired = true; macAddress = sensor.address; pairedDeviceSerialNumber = sensor.serial
            firmwareVersion = firmware; pairedDeviceActiveSince = Date(System.currentTimeMillis() - 7 * 86_400_000L)
        })
    }

    companion object {
        const val EMAIL = "sleeper@example.com"
        const val PASSWORD = "Secret#Pass1"
    }
}
