/*
 * Fetches run logs for a list of run ids, one request at a time, and hands all replies to
 * completion. Each reply is stored under lastRequestedRunId, so only one request may be
 * outstanding. The next id is written only after the previous reply arrives.
 */
package com.philips.src.nightbalance.ble.synchronization

import com.philips.src.nightbalance.ble.Command
import com.philips.src.nightbalance.ble.CommandsGenerator
import com.philips.src.nightbalance.ble.LunoaGatt
import com.philips.src.nightbalance.ble.ResponsePacket
import com.philips.src.nightbalance.logger.Logger
import java.util.LinkedList

class GetPatientRunLogStep(
    private val runIds: List<Short>,
    private val lunoaGatt: LunoaGatt,
    private val progressReceiver: ProgressReceiver,
    private val completion: (Map<Short, ResponsePacket>) -> Unit
) : SynchronizationStep {

    private val Tag = GetPatientRunLogStep::class.java.simpleName
    private val responses = HashMap<Short, ResponsePacket>()
    private val pendingRunLogIds = LinkedList<Short>()
    /**
     * Replies are keyed by this value rather than by anything read from the packet.
     */
    private var lastRequestedRunId: Short = 0

    override fun start() {
        pendingRunLogIds.addAll(runIds)
        // With an empty id list, completion runs at once with an empty map.
        requestNextRunLogOrFinish()
    }

    override fun onResponsePacketReceived(responsePacket: ResponsePacket) {
        if (responsePacket.command == Command.getPatientRunLog) {
            progressReceiver.substepCompleted()
            responses[lastRequestedRunId] = responsePacket
            pendingRunLogIds.remove(lastRequestedRunId)
            requestNextRunLogOrFinish()
        }
    }

    private fun requestNextRunLogOrFinish() {
        if (pendingRunLogIds.isEmpty()) {
            // toMap hands out a copy, so the caller never sees later changes to responses.
            completion.invoke(responses.toMap())
        } else {
            lastRequestedRunId = pendingRunLogIds.first()
            Logger.d(Tag, "Requesting run log with id = " + lastRequestedRunId)
            lunoaGatt.writeRequest(
                CommandsGenerator.getPatientRunLog(lastRequestedRunId)
            )
        }
    }
}
