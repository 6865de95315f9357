/*
 * Pairs a battery status byte with a level byte and permits the upgrade whenever the status byte
 * is nonzero.
 */
package com.philips.src.nightbalance.ota

import unsigned.Ubyte

data class FirmwareUpdateBatteryStatus (
        val batteryStatus: Ubyte,
        val batteryLevel: Ubyte
) {
    fun isBatteryLevelSufficientForUpgrade(): Boolean {
        return batteryStatus != Ubyte(0)
    }
}
