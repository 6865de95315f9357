/*
 * One synchronization stage: start sends a request, and onResponsePacketReceived consumes the
 * replies.
 */
package com.philips.src.nightbalance.ble.synchronization

import com.philips.src.nightbalance.ble.ResponsePacket

interface SynchronizationStep {

    fun start()
    fun onResponsePacketReceived(responsePacket: ResponsePacket)
}
