/*
 * Bonds one Bluetooth device and reports the outcome through onLunoaBonded, with true for a
 * finished bond and false when bonding ends without one. A device that is already bonded is
 * reported at once, and no receiver is registered. Otherwise start registers a receiver for
 * bond-state broadcasts and, if no bonding is under way, asks the system for a bond. The receiver
 * keeps only this device's broadcasts and hands each state to bondingStateReceived, which reports
 * and unregisters on BONDED or NONE.
 */
package com.philips.src.nightbalance.ble.pairing

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.philips.src.nightbalance.logger.Logger

class BondingStep(
    private val context: Context,
    private val lunoaDevice: BluetoothDevice,
    private val onLunoaBonded: (Boolean) -> Unit
) : PairingStep {

    private val Tag = BondingStep::class.java.simpleName
    /**
     * Set right after registration and cleared when a final bond state unregisters the receiver;
     * cancel checks it because Android throws IllegalArgumentException when unregistering a
     * receiver that is not registered.
     */
    var receiverRegistered = false

    private val bondStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Bond changes of other devices are not this step's.
            if (intent.action == BluetoothDevice.ACTION_BOND_STATE_CHANGED &&
                intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.address == lunoaDevice.address) {
                // A broadcast without the extra yields BluetoothDevice.ERROR, which
                // bondingStateReceived ignores.
                val newBondingState = intent.getIntExtra(
                    BluetoothDevice.EXTRA_BOND_STATE,
                    BluetoothDevice.ERROR
                )
                bondingStateReceived(newBondingState)
            }
        }
    }

    override fun start() {
        // Check if device is already bonded
        if (lunoaDevice.bondState == BluetoothDevice.BOND_BONDED) {
            onLunoaBonded(true)
            return
        }

        // Registered before createBond so that no broadcast for this request is missed; a device
        // already in BOND_BONDING skips createBond and only waits for its next broadcast.
        val filter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        context.registerReceiver(bondStateReceiver, filter)
        receiverRegistered = true

        // Only create bond if not already bonded and not bonding
        if (lunoaDevice.bondState == BluetoothDevice.BOND_NONE) {
            val bondCreated = lunoaDevice.createBond()
            if (!bondCreated) {
                Logger.d(Tag, "createBond returned false")
                // No broadcast follows a refused bond, so it ends here as BOND_NONE would.
                bondingStateReceived(BluetoothDevice.BOND_NONE)
            }
        }
    }

    override fun cancel() {
        if (receiverRegistered) {
            context.unregisterReceiver(bondStateReceiver)
        }
    }

    private fun bondingStateReceived(newBondingState: Int) {
        Logger.d(Tag, "Received bonding state: $newBondingState")
        // BOND_BONDING and any other value do nothing, so the receiver stays registered until
        // BONDED or NONE arrives.
        when (newBondingState) {
            BluetoothDevice.BOND_BONDED -> {
                onLunoaBonded(true)
                context.unregisterReceiver(bondStateReceiver)
                receiverRegistered = false
            }
            BluetoothDevice.BOND_NONE -> {
                onLunoaBonded(false)
                context.unregisterReceiver(bondStateReceiver)
                receiverRegistered = false
            }
        }
    }
}
