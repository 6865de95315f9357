/*
 * Gives every LunoaGatt observer callback an empty body, so pairing steps override only the events
 * they handle.
 */
package com.philips.src.nightbalance.ble.pairing

import android.bluetooth.BluetoothGatt

import com.philips.src.nightbalance.ble.LunoaGattObserver
import com.philips.src.nightbalance.ble.synchronization.BluetoothFlowResult

abstract class GattObserverPairingStep() : LunoaGattObserver, PairingStep {

    override fun onConnectionStateChanged(gatt: BluetoothGatt?, status: Int, newState: Int) { }

    override fun onCharacteristicDiscovered(result: BluetoothFlowResult) { }

    /**
     * Raw characteristic values are dropped unless a subclass overrides this.
     */
    override fun characteristicValueUpdated(value: ByteArray) { }
}
