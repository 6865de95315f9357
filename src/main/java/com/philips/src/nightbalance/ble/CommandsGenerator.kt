/*
 * Builds ready-to-send request byte arrays. Each builder passes a Command and an optional Ubyte
 * payload to one shared LunoaProtocol instance, then flattens the resulting Ubyte array into a
 * ByteArray. The file-level extensions handle conversion between Short, ByteArray and
 * Array<Ubyte>.
 */
package com.philips.src.nightbalance.ble

import java.nio.ByteBuffer
import java.nio.ByteOrder

import unsigned.Ubyte

object CommandsGenerator {
    private val lunoaProtocol: LunoaProtocol = LunoaProtocol()

    fun startSession(): ByteArray {
        return createRequestPacketWithPayload(Command.startSession, startSessionParametersArray())
    }

    /**
     * Fixed five-byte payload: mode and setting both 1, followed by three zero bytes.
     */
    fun startSessionParametersArray(): Array<Ubyte> {
        val ventModeMode = Ubyte(1)
        val ventModeSetting = Ubyte(1)
        val reserved0 = Ubyte(0x00)
        val reserved1 = Ubyte(0x00)
        val reserved2 = Ubyte(0x00)
        return arrayOf(ventModeMode, ventModeSetting, reserved0, reserved1, reserved2)
    }

    fun stopSession(): ByteArray {
        return createRequestPacket(Command.stopSession)
    }

    val settings: ByteArray
        get() {
            return createRequestPacket(Command.getSettings)
        }

    val dateTime: ByteArray
        get() {
            return createRequestPacket(Command.getDateTime)
        }

    fun getPatientRunLog(runId: Short): ByteArray {
        // The run id goes out as two little-endian bytes. For example, runId 0x0102 is sent as 02
        // 01.
        return createRequestPacketWithPayload(Command.getPatientRunLog, runId.toByteArray().toUbyteArray())
    }

    fun createRequestPacket(command: Command): ByteArray {
        return lunoaProtocol.createRequestPacket(command).toByteArray()
    }

    fun createRequestPacketWithPayload(command: Command, payload: Array<Ubyte>): ByteArray {
        return lunoaProtocol.createRequestPacket(payload, command).toByteArray()
    }
}

/**
 * Allocates exactly two bytes, so the returned backing array holds only the short.
 */
fun Short.toByteArray(): ByteArray {
    val buffer = ByteBuffer.allocate(java.lang.Short.BYTES).order(ByteOrder.LITTLE_ENDIAN)
    buffer.putShort(this)
    return buffer.array()
}

fun ByteArray.toUbyteArray(): Array<Ubyte> {
    return Array<Ubyte>(size) { Ubyte(this[it]) }
}

/**
 * Copies each element's byteValue in order, so the output length equals the array size.
 */
fun Array<Ubyte>.toByteArray(): ByteArray {
    val data = ByteArray(size)
    for (i in 0 until size) {
        data[i] = this[i].byteValue()
    }
    return data
}
