/*
 * Bundles one device sync: its serial number, its sleep runs, and the raw diagnostic and settings
 * bytes.
 */
package com.philips.src.nightbalance.ble

import unsigned.Ubyte

class SynchronizationPackage(
        val serialNumber: String,
        val patientRuns: Array<SleepDataPacket>,
        val diagnoseStorage: Array<Ubyte>,
        val settings: Array<Ubyte>
)
