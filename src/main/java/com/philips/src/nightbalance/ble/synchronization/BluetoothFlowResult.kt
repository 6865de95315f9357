/*
 * Enumerates the outcomes a Bluetooth flow can end with, success or failure.
 */
package com.philips.src.nightbalance.ble.synchronization

enum class BluetoothFlowResult {
    SUCCESS,
    DISCONNECTED,
    TIMEOUT,
    RETRY_FAILED,
    NOT_BONDED,
    GENERAL_FAILURE,
    FIRMWARE_UPLOADED
}
