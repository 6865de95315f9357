/*
 * Drives the start of a Bluetooth scan for a pairing screen. requestPermissionOrScan checks
 * fine-location permission and asks for it if it is missing. Once the permission is granted, it
 * checks that the adapter is on and then sends START_SCANNING through the subclass's sendMessage.
 * Answers come back through onRequestPermissionsResult and onActivityResult, matched by the two
 * request-code fields, and both back and skip send CANCEL_SCANNING.
 */
package com.philips.src.nightbalance.pairing

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.ble.BluetoothMessage
import com.philips.src.nightbalance.dashboard.MainActivity
import com.philips.src.nightbalance.views.AlertFactory

abstract class BLEScanActivity : DisposableActivity() {
    /**
     * Request code for the permission prompt; onRequestPermissionsResult acts only on this value.
     */
    val readFineLocation: Int = 1337
    /**
     * Request code given to startActivityForResult for the location settings screen and matched in
     * onActivityResult.
     */
    val locationSettingsResult: Int = 667
    var bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    override fun onBackPressed() {
        super.onBackPressed()
        cancelScan()
    }

    fun cancelScan() {
        sendMessage(BluetoothMessage.CANCEL_SCANNING)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            readFineLocation -> {
                // An empty grantResults, as from an interrupted request, counts as denied; only
                // index 0 is read because one permission is requested.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    sendStartScanningMessage()
                } else {
                    locationPermissionDenied()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            locationSettingsResult -> {
                checkIfAlreadyHasLocationPermission()
            }
        }
    }

    fun requestPermissionOrScan() {
        if (!checkIfAlreadyHasLocationPermission()) {
            // The answer arrives later in onRequestPermissionsResult, which starts the scan on
            // grant.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), readFineLocation)
        } else {
            sendStartScanningMessage()
        }
    }

    fun checkIfAlreadyHasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun sendStartScanningMessage() {
        // With Bluetooth off, no scan is sent and the subclass alert is shown instead.
        if (bluetoothAdapter.isEnabled) {
            sendMessage(BluetoothMessage.START_SCANNING)
        } else {
            showUnableToPairAlert()
        }
    }

    fun skipToMainActivity() {
        AlertFactory.shouldNotShowPairingDialog()
        cancelScan()
        // The scan is cancelled and the dialog flag set first; finishAffinity then closes this
        // activity and those below it in the task before MainActivity is started.
        finishAffinity()
        startActivity(Intent(this, MainActivity::class.java))
    }

    fun locationPermissionDenied() {
        // The dialog appears only when the platform says a rationale is due; otherwise a denial
        // ends here with nothing shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            val openSettings = DialogInterface.OnClickListener { _, _ ->
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(intent, locationSettingsResult)
            }

            val cancelButton = DialogInterface.OnClickListener { _, _ ->
            }

            AlertFactory.showDialog(
                    this,
                    R.string.LocationServicesNotificationTitle,
                    R.string.LocationServicesNotification1,
                    R.string.Cancel,
                    cancelButton,
                    R.string.LocationServices,
                    openSettings)
        }
    }

    abstract fun sendMessage(what: BluetoothMessage)
    abstract fun openPairingToLunoaScreen()
    abstract fun showUnableToPairAlert()
}
