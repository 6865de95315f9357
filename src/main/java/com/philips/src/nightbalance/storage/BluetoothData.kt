/*
 * Mutable holder for the paired Bluetooth device's state; PersistentUploadQueue reads its serial
 * number to filter queued uploads.
 */
package com.philips.src.nightbalance.storage

import java.util.Date

class BluetoothData {
    var isPaired = false
    var macAddress: String? = null
    var pairedDeviceSerialNumber: String? = null
    var firmwareVersion: String? = null
    var lastSynchronized: Date? = null
    var pairedDeviceActiveSince: Date? = null
    var lastRunStart: Date? = null
}
