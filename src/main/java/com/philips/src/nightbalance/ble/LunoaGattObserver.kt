package com.philips.src.nightbalance.ble

import android.bluetooth.BluetoothGatt

import com.philips.src.nightbalance.ble.synchronization.BluetoothFlowResult

/**
 * Callbacks through which LunoaGatt reports connection changes, the setup result and raw
 * notification bytes to its single observer.
 */
interface LunoaGattObserver {
    fun onConnectionStateChanged(gatt: BluetoothGatt?, status: Int, newState: Int)
    fun onCharacteristicDiscovered(result: BluetoothFlowResult)
    fun characteristicValueUpdated(value: ByteArray)
}
