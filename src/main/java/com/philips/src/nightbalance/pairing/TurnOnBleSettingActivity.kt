/*
 * Gates the pairing flow on Bluetooth and location both being on before it opens
 * TurnOnDeviceSettingActivity. checkBluetoothAndLocation runs on every resume and after Bluetooth
 * turns on. It rebinds the single button either to turning Bluetooth on or to Continue, which
 * re-checks, alongside a location alert. While Bluetooth is switching on, a receiver for adapter
 * state changes is registered and progress is shown. isWaitingForBluetooth records that
 * registration, so the receiver is unregistered once, either on a final state or in onDestroy.
 */
package com.philips.src.nightbalance.pairing

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.views.AlertFactory
import kotlinx.android.synthetic.main.activity_turn_on_ble_setting.*

class TurnOnBleSettingActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_turn_on_ble_setting)

        turnOnButton.setProgressTint(R.color.colorPrimary)
    }

    override fun onResume() {
        super.onResume()

        // Checking on every resume lets the flow advance on its own when the user returns from the
        // location settings.
        checkBluetoothAndLocation()
    }

    private fun turnOnBluetoothAndProceed() {
        // The first callback starts waiting for the adapter; the second shows the turn-on
        // Bluetooth alert.
        BluetoothController.turnOnBluetooth(this,
                { waitForBluetooth() },
                { BluetoothController.showTurnOnBluetoothAlert(this) }
        )
    }

    private fun waitForBluetooth() {
        // If the adapter is already on, nothing is registered and the flag stays false.
        if (!BluetoothController.isBluetoothOn()) {
            turnOnButton.showProgress()
            registerReceiver(bluetoothOnReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
            isWaitingForBluetooth = true
        }
    }

    // True only between registerReceiver and unregisterReceiver; Android throws
    // IllegalArgumentException when unregistering a receiver that is not registered.
    private var isWaitingForBluetooth = false

    override fun onDestroy() {
        super.onDestroy()
        // Leaving while still waiting unregisters the receiver with the screen.
        if (isWaitingForBluetooth) unregisterReceiver(bluetoothOnReceiver)
    }

    private val bluetoothOnReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The Int.MIN_VALUE default, or a null intent, gives a state that matches neither
            // branch, so that broadcast is ignored.
            val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
            // Intermediate states such as turning on or turning off keep the receiver waiting;
            // only a final state ends the wait.
            if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                stopWaitingForBluetooth()
                if (state == BluetoothAdapter.STATE_ON) {
                    checkBluetoothAndLocation()
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    BluetoothController.showTurnOnBluetoothAlert(this@TurnOnBleSettingActivity)
                }
            }
        }
    }

    private fun stopWaitingForBluetooth() {
        turnOnButton.stopProgress()

        // Unregistering here, before the re-check, lets a later waitForBluetooth register the
        // receiver again.
        unregisterReceiver(bluetoothOnReceiver)
        isWaitingForBluetooth = false
    }

    private fun checkBluetoothAndLocation() {
        // Branch order matters: with Bluetooth off, the turn-on path is taken whatever the
        // location state is.
        if (BluetoothController.isBluetoothOn() && isLocationOn()) {
            openTurnYourDeviceActivity()
        } else if (BluetoothController.isBluetoothOn()) {
            turnOnButton.setText(R.string.Continue)
            // Each call replaces the button's listener, so only the most recent binding is active.
            turnOnButton.setOnClickListener { checkBluetoothAndLocation() }
            showTurnOnLocationAlert()
        } else {
            turnOnButton.setText(R.string.TurnON)
            turnOnButton.setOnClickListener { turnOnBluetoothAndProceed() }
        }
    }

    private fun isLocationOn(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Either provider counts, so a GPS-only location mode is on as well.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun showTurnOnLocationAlert() {
        AlertFactory.showDialog(context = this,
                titleId = R.string.LocationServicesNotificationTitle,
                messageId = R.string.LocationServicesNotification1,
                positiveId = R.string.LocationServicesNotificationTitle,
                positiveClickedListener = DialogInterface.OnClickListener { _, _ -> openLocationSettings() },
                negativeId = R.string.Cancel,
                negativeClickedListener = DialogInterface.OnClickListener { _, _ -> })
    }

    private fun openLocationSettings() {
        // Returning from the settings screen triggers onResume and therefore a fresh check.
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    private fun openTurnYourDeviceActivity() {
        startActivity(Intent(this, TurnOnDeviceSettingActivity::class.java))
        // Finishing removes this screen from the back stack, so going back from the next step
        // skips it.
        finish()
    }
}
