/*
 * Gathers the pieces of one synchronization (sleep data runs, their run logs, diagnose storage and
 * settings) and assembles them into a SynchronizationPackage. addRunLogs only touches runs already
 * added, so addPatientRuns must come first.
 */
package com.philips.src.nightbalance.ble.synchronization

import com.philips.src.nightbalance.ble.ResponsePacket
import com.philips.src.nightbalance.ble.SleepDataPacket
import com.philips.src.nightbalance.ble.SynchronizationPackage
import com.philips.src.nightbalance.storage.BluetoothData

class SynchronizationPackageCollector {

    private var patientSleepData = emptyArray<SleepDataPacket>()
    private var diagnoseStoragePacket: ResponsePacket? = null
    private var settingsPacket: ResponsePacket? = null

    fun addSettings(settingsPacket: ResponsePacket) {
        this.settingsPacket = settingsPacket
    }

    fun addPatientRuns(sleepDataPackets: Array<SleepDataPacket>) {
        patientSleepData = sleepDataPackets
    }

    fun containsAnyPatientRun() = patientSleepData.isNotEmpty()

    fun addRunLogs(runLogPackets: Map<Short, ResponsePacket>) {
        // Each run gets the log payload stored under its runId converted to Short. Runs without a
        // log entry, or whose entry has a null payload, keep their current runLogs.
        patientSleepData.forEach { sleepData ->
            runLogPackets[sleepData.runId.toShort()]?.payload?.let {
                sleepData.runLogs = it
            }
        }
    }

    fun addDiagnoseStorage(diagnoseStoragePacket: ResponsePacket) {
        this.diagnoseStoragePacket = diagnoseStoragePacket
    }

    fun createSynchronizationPackage(bluetoothData: BluetoothData): SynchronizationPackage {
        // pairedDeviceSerialNumber must be set, otherwise the !! throws NullPointerException.
        // Missing diagnose or settings packets become empty arrays.
        return SynchronizationPackage(
            bluetoothData.pairedDeviceSerialNumber!!,
            patientSleepData,
            diagnoseStoragePacket?.payload ?: emptyArray(),
            settingsPacket?.payload ?: emptyArray()
        )
    }
}
