/*
 * Builds and reads framed packets made of a 7-byte header that starts with token 192, followed by
 * the payload. The short createRequestPacket overloads fill in defaults and pass to the full form,
 * which packs the fields into the header bytes, adds a CRC and appends the payload. parsePacket
 * does the reverse: it unpacks the header bits into a ResponsePacket or RequestPacket, copies the
 * bytes after the header as payload, and checks the header CRC. The top-level headerLength and
 * headerToken are shared by both directions.
 */
package com.philips.src.nightbalance.ble

import com.philips.src.nightbalance.common.CrcUtils
import unsigned.Ubyte
import unsigned.Ushort
import unsigned.toUbyte

class LunoaProtocol {
    fun createRequestPacket(command: Command): Array<Ubyte> {
        return createRequestPacket(arrayOf(), command)
    }

    fun createRequestPacket(payload: Array<Ubyte>, command: Command): Array<Ubyte> {
        return createRequestPacket(payload, CommandType.request, command, ResponseStatus.none, false, Ubyte(0))
    }

    fun createRequestPacket(payload: Array<Ubyte>, commandType: CommandType, command: Command, status: ResponseStatus, moreData: Boolean, sequenceNumber: Ubyte): Array<Ubyte> {
        val payloadLength = Ushort(payload.size)
        var headerPacket = Array(headerLength.toInt()) { i -> Ubyte(0) }
        // Header: token, header length | command type, command, status | more data | sequence, payload length (LE), CRC
        headerPacket[0] = headerToken
        // Header length goes in the high nibble and command type in the low nibble, so a type
        // value of 2 with length 7 gives (7 shl 4) + 2 = 0x72.
        headerPacket[1] = ((headerLength and Ubyte(15)) shl Ubyte(4)) + (commandType.value.toUbyte() and Ubyte(15))
        headerPacket[2] = command.value.toUbyte()
        val moreDataByte = if (moreData) Ubyte(1) else Ubyte(0)
        // Status goes in the high nibble, the more-data flag in bit 3 and the sequence number in
        // the low three bits, so a sequence number above 7 wraps: 9 is sent as 1.
        headerPacket[3] = ((status.value.toUbyte() and Ubyte(15)) shl Ubyte(4)) + (moreDataByte shl 3) + (sequenceNumber and Ubyte(7))
        // Payload length is stored little-endian in bytes 4 and 5: a 300-byte payload gives 44
        // then 1.
        headerPacket[4] = Ubyte(payloadLength) and 255
        headerPacket[5] = Ubyte((payloadLength shr Ushort(8)) and Ushort(255))
        // The CRC is computed on the header alone, before the payload is appended.
        headerPacket[6] = CrcUtils.calculateCrc(headerPacket)
        return headerPacket + payload
    }

    fun parsePacket(bytePayload: ByteArray): ResponsePacket {
        val payload = bytePayload.toUbyteArray()
        // Packets shorter than 4 bytes, or not starting with the token, throw
        // InvalidResponseException.
        if (payload.size > 3 && payload[0] == headerToken) {
            val commandType = CommandType.fromInt((payload[1] and 15).toInt())
            var response: ResponsePacket
            // Only response and responseArray give a ResponsePacket; any other type, including an
            // unknown value mapped to null, gives a RequestPacket.
            when(commandType) {
                CommandType.response -> response = ResponsePacket()
                CommandType.responseArray -> response = ResponsePacket()
                else -> response = RequestPacket()
            }
            response.header = payload[0]
            response.headerLength = (payload[1] shr Ubyte(4)) and Ubyte(255)
            response.commandType = commandType
            response.command = Command.fromInt(payload[2].toInt())
            response.status = ResponseStatus.fromInt(((payload[3] shr 4) and 15).toInt())
            response.moreData = ((payload[3] shr 3) and 1).toInt() == 1
            response.sequenceNumber = payload[3] and Ubyte(7)
            // A packet of 4 to 6 bytes returns early, leaving payloadLength, checksum and payload
            // null and skipping the CRC check.
            if (payload.size < headerLength.toInt()) {
                return response
            }
            // Bytes 4 and 5 are read as a little-endian length, which is not compared with the
            // bytes actually received.
            response.payloadLength = (((Ushort(payload[5]) and 255) and Ushort(255)) shl Ushort(8)) + Ushort(payload[4])
            response.checksum = payload[6]
            // The payload is every byte after the header, whatever payloadLength says.
            val packetPayload = Array(payload.size - headerLength.toInt()) { i -> Ubyte(0) }
            for (i in 0 until (payload.size - headerLength.toInt())) {
                packetPayload[i] = payload[i + headerLength.toInt()]
            }
            response.payload = packetPayload
            // calculateCrc reads only bytes 1 to 5, so this checks the header alone, as it was built.
            if (CrcUtils.calculateCrc(payload) != response.checksum) {
                throw InvalidCrcException()
            }
            return response
        } else {
            throw InvalidResponseException()
        }
    }
}

val headerLength = Ubyte(7)
val headerToken = Ubyte(192)
