/*
 * Holds the decoded header fields and payload of one packet as parsePacket fills them in. Every
 * field starts null and stays null when the packet is too short to reach it, so readers must
 * handle null.
 */
package com.philips.src.nightbalance.ble

import java.util.Arrays

import unsigned.Ubyte
import unsigned.Ushort

/**
 * Open so that RequestPacket can reuse these fields.
 */
open class ResponsePacket {
    var header: Ubyte? = null
    var headerLength: Ubyte? = null
    var commandType: CommandType? = null
    var command: Command? = null
    var status: ResponseStatus? = null
    var moreData: Boolean? = null
    var sequenceNumber: Ubyte? = null
    /**
     * Taken from the header and may differ from the size of payload.
     */
    var payloadLength: Ushort? = null
    var checksum: Ubyte? = null
    var payload: Array<Ubyte>? = null

    override fun toString(): String {
        return "ResponsePacket(" +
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
