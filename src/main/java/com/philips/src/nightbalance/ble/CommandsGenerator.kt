package com.philips.src.nightbalance.ble

import unsigned.Ubyte

object CommandsGenerator {
    private val Tag = CommandsGenerator.javaClass.simpleName
    private val lunoaProtocol: LunoaProtocol = LunoaProtocol()

    fun startSession(): ByteArray {
        return createRequestPacketWithPayload(Command.startSession, startSessionParametersArray())
    }

    /**
     * Five-byte payload: vent mode 1, setting 1, then three zero reserved bytes.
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

    /**
     * Builds a new packet on every read of the property; nothing is cached.
     */
    val settings: ByteArray
        get() {
            return createRequestPacket(Command.getSettings)
        }

    val dateTime: ByteArray
        get() {
            return createRequestPacket(Command.getDateTime)
        }

    /**
     * The payload is runId in little-endian order, so runId 0x0102 is sent as bytes 0x02, 0x01.
     */
    fun getPatientRunLog(runId: Short): ByteArray {
        return createRequestPacketWithPayload(Command.getPatientRunLog, runId.toByteArray().toUbyteArray())
    }

    fun createRequestPacket(command: Command): ByteArray {
        return lunoaProtocol.createRequestPacket(command).toByteArray()
    }

    fun createRequestPacketWithPayload(command: Command, payload: Array<Ubyte>): ByteArray {
        return lunoaProtocol.createRequestPacket(payload, command).toByteArray()
    }
}
