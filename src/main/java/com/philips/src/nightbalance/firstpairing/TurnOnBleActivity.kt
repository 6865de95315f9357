/*
 * Guides the user to switch on Bluetooth and location before scanning can begin. Every resume runs
 * checkBluetoothAndLocation, which either moves on to the next screen or rewires the single button
 * for whichever piece is missing. Turning Bluetooth on is delegated to the controller. A broadcast
 * receiver then watches the adapter state until it settles on on or off. isWaitingForBluetooth
 * records whether that receiver is registered, so that stopWaitingForBluetooth and onDestroy each
 * unregister it only while it is live.
 */
package com.philips.src.nightbalance.firstpairing

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Bundle
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.pairing.BluetoothController.isBluetoothOn
import com.philips.src.nightbalance.pairing.BluetoothController.showTurnOnBluetoothAlert
import com.philips.src.nightbalance.pairing.BluetoothController.turnOnBluetooth
import com.philips.src.nightbalance.views.AlertFactory
import kotlinx.android.synthetic.main.activity_turn_on_ble.*

class TurnOnBleActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_turn_on_ble)
    }

    override fun onResume() {
        super.onResume()
        // Re-checking on every resume picks up changes made in the system settings screens opened
        // from here.
        checkBluetoothAndLocation()
    }

    private fun turnOnBluetoothAndProceed() {
        turnOnBluetooth(this,
            {
                waitForBluetooth()
            },
            { showTurnOnBluetoothAlert(this) }
        )
    }

    private fun waitForBluetooth() {
        // When Bluetooth already reports on, nothing is registered and the button shows no
        // progress.
        if (!isBluetoothOn()) {
            turnOnButton.showProgress()
            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            registerReceiver(bluetoothOnReceiver, filter)
            isWaitingForBluetooth = true
        }
    }

    private var isWaitingForBluetooth = false

    override fun onDestroy() {
        super.onDestroy()
        // Leaving while still waiting unregisters the receiver with the screen.
        if (isWaitingForBluetooth) unregisterReceiver(bluetoothOnReceiver)
    }

    private val bluetoothOnReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent yields a null state and a missing extra yields ERROR; both match
            // neither branch below and are ignored.
            val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            // Intermediate states such as STATE_TURNING_ON are ignored, so waiting continues until
            // the adapter settles.
            if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                // Clearing the flag here keeps onDestroy from unregistering a second time, which
                // would throw IllegalArgumentException.
                stopWaitingForBluetooth()
                when (state) {
                    BluetoothAdapter.STATE_ON -> checkBluetoothAndLocation()
                    BluetoothAdapter.STATE_OFF -> showTurnOnBluetoothAlert(this@TurnOnBleActivity)
                    else -> {}
                }
            }
        }
    }

    private fun stopWaitingForBluetooth() {
        turnOnButton.stopProgress()
        unregisterReceiver(bluetoothOnReceiver)
        isWaitingForBluetooth = false
    }

    private fun checkBluetoothAndLocation() {
        // Example: with Bluetooth on and location off, the second branch turns the button into
        // Continue and shows the location alert; with Bluetooth off, location is not checked at
        // all.
        if (isBluetoothOn() && isLocationOn()) {
            openTurnYourDeviceActivity()
        } else if (isBluetoothOn()) {
            turnOnButton.setText(R.string.Continue)
            // One button serves both steps, and the last branch taken decides what a tap does.
            turnOnButton.setOnClickListener { checkBluetoothAndLocation() }
            showTurnOnLocationAlert()
        } else {
            turnOnButton.setText(R.string.TurnON)
            turnOnButton.setOnClickListener { turnOnBluetoothAndProceed() }
        }
    }

    private fun isLocationOn(): Boolean {
        val lm = getSystemService(LOCATION_SERVICE) as LocationManager
        // Either provider counts, so GPS alone being enabled is on as well.
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun showTurnOnLocationAlert() {
        AlertFactory.showDialog(
            this,
            R.string.LocationServicesNotificationTitle,
            R.string.LocationServicesNotification1,
            R.string.LocationServicesNotificationTitle,
            DialogInterface.OnClickListener { _, _ ->
                openLocationSettings()
            },
            R.string.Cancel,
            DialogInterface.OnClickListener { _, _ ->
             // NO-OP
            }
        )
    }

    private fun openLocationSettings() {
        val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivity(intent)
    }

    private fun openTurnYourDeviceActivity() {
        val intent = Intent(this, TurnYourDeviceActivity::class.java)
        startActivity(intent)
        // Finishes so back from the next screen does not return to this check.
        finish()
    }
}
