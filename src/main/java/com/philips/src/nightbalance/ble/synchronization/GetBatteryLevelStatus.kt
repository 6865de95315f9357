/*
 * Asks the device for its battery status and routes the reply to one of two callbacks. start
 * writes the request, and the reply later arrives through onResponsePacketReceived. That method
 * parses the payload and picks batteryLevelOk or batteryLevelTooLow depending on whether the level
 * is sufficient for an upgrade.
 */
package com.philips.src.nightbalance.ble.synchronization

import com.philips.src.nightbalance.ble.Command
import com.philips.src.nightbalance.ble.CommandsGenerator
import com.philips.src.nightbalance.ble.LunoaGatt
import com.philips.src.nightbalance.ble.ResponsePacket
import com.philips.src.nightbalance.ble.ResponseParser
import com.philips.src.nightbalance.logger.Logger

class GetBatteryLevelStatus(
    private val lunoaGatt: LunoaGatt,
    private val batteryLevelOk: (ResponsePacket) -> Unit,
    private val batteryLevelTooLow: (ResponsePacket) -> Unit
) : SynchronizationStep {

    private val Tag = GetBatteryLevelStatus::class.java.simpleName

    override fun start() {
        lunoaGatt.writeRequest(
            CommandsGenerator.createRequestPacket(Command.fotaBatteryStatus)
        )
    }

    override fun onResponsePacketReceived(responsePacket: ResponsePacket) {
        // Packets for other commands are ignored. A reply with a null payload invokes neither
        // callback.
        if (responsePacket.command == Command.fotaBatteryStatus) {
            val payload = responsePacket.payload
            if (payload != null) {
                val batteryInfo = ResponseParser().parseBatteryLevel(payload)
                val isBatteryLevelOk = batteryInfo.isBatteryLevelSufficientForUpgrade()

                Logger.d(Tag, "Checking battery level. Is battery level sufficient for upgrade: " + isBatteryLevelOk)
                
                // Both callbacks receive the raw packet, not the parsed battery info.
                if (isBatteryLevelOk) {
                    batteryLevelOk.invoke(responsePacket)
                } else {
                    batteryLevelTooLow.invoke(responsePacket)
                }
            }
        }
    }
}
