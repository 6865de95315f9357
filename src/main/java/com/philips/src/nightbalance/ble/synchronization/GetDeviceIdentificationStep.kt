/*
 * Reads the device's firmware version, records it, and decides whether a firmware upload is
 * needed. start writes the identification request. onResponsePacketReceived parses the reply's
 * version, saves it into the stored Bluetooth data and compares it with the firmware version
 * bundled with the app. It then invokes exactly one of the two handlers.
 */
package com.philips.src.nightbalance.ble.synchronization

import android.content.Context
import com.philips.src.nightbalance.ble.Command
import com.philips.src.nightbalance.ble.CommandsGenerator
import com.philips.src.nightbalance.ble.LunoaGatt
import com.philips.src.nightbalance.ble.ResponsePacket
import com.philips.src.nightbalance.ble.ResponseParser
import com.philips.src.nightbalance.common.FileUtils
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.storage.SecureStorageManager

class GetDeviceIdentificationStep(
    private val context: Context,
    private val lunoaGatt: LunoaGatt,
    var secureStorageManager: SecureStorageManager,
    private val startFirmwareUploadHandler: (ResponsePacket) -> Unit,
    private val firmwareUploadNotNeededHandler: (ResponsePacket) -> Unit
) : SynchronizationStep {

    private val Tag = GetDeviceIdentificationStep::class.java.simpleName

    override fun start() {
        lunoaGatt.writeRequest(
            CommandsGenerator.createRequestPacket(Command.getDeviceIdentification)
        )
    }

    override fun onResponsePacketReceived(responsePacket: ResponsePacket) {
        // The packet's command is not checked, so any packet delivered here is treated as the
        // identification reply.
        val payload = responsePacket.payload
        val isUpgradeRequired = if (payload != null) {
            val firmwareVersion = ResponseParser().parseVersion(payload)
            // The stored data is loaded, changed and saved back, so its other fields are kept
            // while the version is replaced.
            val bluetoothData = secureStorageManager.loadBluetoothData()
            bluetoothData.firmwareVersion = firmwareVersion.toString()
            secureStorageManager.saveBluetoothData(bluetoothData)

            val firmwareFileVersion = FileUtils.loadFirmwareVersion(context)
            Logger.d(Tag, "Currently flashed firmware version: " + firmwareVersion + ", in app firmware version: " + firmwareFileVersion)

            firmwareFileVersion.isHigher(firmwareVersion)
        } else {
            // Without a payload there is no version to compare, so the not-needed handler runs.
            false
        }

        if (isUpgradeRequired) {
            startFirmwareUploadHandler.invoke(responsePacket)
        } else {
            firmwareUploadNotNeededHandler.invoke(responsePacket)
        }
    }
}
