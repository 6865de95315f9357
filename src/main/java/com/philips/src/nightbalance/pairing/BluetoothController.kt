/*
 * Stateless helpers that check whether the default Bluetooth adapter is on, switch it on when the
 * app holds both Bluetooth permissions, and show an alert asking the user to turn it on.
 * turnOnBluetooth reports through exactly one of its two callbacks.
 */
package com.philips.src.nightbalance.pairing

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager

import androidx.core.content.PermissionChecker

import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.views.AlertFactory

object BluetoothController {
    fun turnOnBluetooth(context: Context, successHandler: () -> Any, failureHandler: () -> Any) {
        // Both BLUETOOTH and BLUETOOTH_ADMIN must be granted; missing either goes straight to
        // failureHandler without touching the adapter.
        val hasPermissions = PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED

        if (hasPermissions) {
            if (turnOnBluetooth()) {
                successHandler.invoke()
            } else {
                failureHandler.invoke()
            }
        } else {
            failureHandler.invoke()
        }
    }

    fun showTurnOnBluetoothAlert(context: Context) {
        val confirmHandler = DialogInterface.OnClickListener { _, _ ->
        }
        AlertFactory.showDialog(context,
                R.string.BluetoothNotification1Title,
                R.string.BluetoothNotification1,
                confirmHandler)
    }

    fun isBluetoothOn(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // getDefaultAdapter returns null on a device without Bluetooth, which counts as off.
        adapter?.let {
            return adapter.isEnabled
        }
        return false
    }

    private fun turnOnBluetooth(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        adapter?.let {
            if (adapter.isEnabled) {
                return true
            }
            // enable() returns true once switching on has started, so success does not mean the
            // adapter is already on.
            return adapter.enable()
        }
        return false
    }
}
