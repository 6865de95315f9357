/*
 * Marks a parsed packet whose command type is neither response nor responseArray; it adds no
 * fields and changes only the class name printed by toString.
 */
package com.philips.src.nightbalance.ble

import java.util.Arrays

class RequestPacket: ResponsePacket() {
    /**
     * Arrays.toString prints "null" for a payload that was never set.
     */
    override fun toString(): String {
        return "RequestPacket(" +
                "header=$header, " +
                "headerLength=$headerLength, " +
                "commandType=$commandType, " +
                "command=$command, " +
                "status=$status, " +
                "moreData=$moreData, " +
                "sequenceNumber=$sequenceNumber, " +
                "payloadLength=$payloadLength, " +
                "checksum=$checksum, " +
                "payload=${Arrays.toString(payload)})"
    }
}
