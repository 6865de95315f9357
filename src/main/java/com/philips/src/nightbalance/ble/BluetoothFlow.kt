/*
 * Base for flows that implements the LunoaGattObserver callbacks as empty no-ops, so subclasses
 * override only the events they need and must supply cancel.
 */
package com.philips.src.nightbalance.ble

import android.bluetooth.BluetoothGatt

import com.philips.src.nightbalance.ble.synchronization.BluetoothFlowResult

abstract class BluetoothFlow : LunoaGattObserver {
    abstract fun cancel()

    override fun onCharacteristicDiscovered(result: BluetoothFlowResult) {

    }

    override fun onConnectionStateChanged(gatt: BluetoothGatt?, status: Int, newState: Int) {

    }

    override fun characteristicValueUpdated(value: ByteArray) {

    }
}
