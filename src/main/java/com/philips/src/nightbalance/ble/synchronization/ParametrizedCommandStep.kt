/*
 * Sends one command with a payload of Ubyte parameters and forwards the reply to a callback. As in
 * the parameterless variant, only packets whose command equals the one sent reach
 * onResponseReceived; all others are ignored.
 */
package com.philips.src.nightbalance.ble.synchronization

import com.philips.src.nightbalance.ble.Command
import com.philips.src.nightbalance.ble.CommandsGenerator
import com.philips.src.nightbalance.ble.LunoaGatt
import com.philips.src.nightbalance.ble.ResponsePacket
import unsigned.Ubyte

class ParametrizedCommandStep(
    private val command: Command,
    private val parameters: Array<Ubyte>,
    private val lunoaGatt: LunoaGatt,
    private val onResponseReceived: (ResponsePacket) -> Unit
) : SynchronizationStep {

    override fun start() {
        lunoaGatt.writeRequest(
            CommandsGenerator.createRequestPacketWithPayload(command, parameters)
        )
    }

    override fun onResponsePacketReceived(responsePacket: ResponsePacket) {
        if (responsePacket.command == command) {
            onResponseReceived.invoke(responsePacket)
        }
    }
}
