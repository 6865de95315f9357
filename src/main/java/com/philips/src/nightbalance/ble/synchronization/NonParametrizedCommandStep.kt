/*
 * Sends one command with no payload and forwards the matching reply to a callback. Replies for
 * other commands are dropped, so the callback runs only for packets whose command equals the one
 * sent.
 */
package com.philips.src.nightbalance.ble.synchronization

import com.philips.src.nightbalance.ble.Command
import com.philips.src.nightbalance.ble.CommandsGenerator
import com.philips.src.nightbalance.ble.LunoaGatt
import com.philips.src.nightbalance.ble.ResponsePacket

class NonParametrizedCommandStep(
    private val command: Command,
    private val lunoaGatt: LunoaGatt,
    private val onResponseReceived: (ResponsePacket) -> Unit
) : SynchronizationStep {

    override fun start() {
        lunoaGatt.writeRequest(
            CommandsGenerator.createRequestPacket(command)
        )
    }

    override fun onResponsePacketReceived(responsePacket: ResponsePacket) {
        if (responsePacket.command == command) {
            onResponseReceived.invoke(responsePacket)
        }
    }
}
