/*
 * Interface for passing a BluetoothMessage on, with or without an integer argument.
 */
package com.philips.src.nightbalance.ble

interface Propagator {
    fun propagate(what: BluetoothMessage)
    fun propagate(what: BluetoothMessage, arg: Int)
}
