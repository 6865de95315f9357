/*
 * Tests how CommandsGenerator frames requests and how ResponsesCollector reassembles and checks
 * replies, using hand-built bytes. A header is seven bytes: 0xC0, 0x71 on requests or 0x72 on
 * replies, the command, a zero byte, the payload length low byte then high byte, and a check byte.
 * The check byte is 0xFF minus the low byte of the sum of bytes one to five.
 */
package com.philips.src.nightbalance.ble

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Sensor packet framing: request header with its CRC, replies reassembled over notifications. */
class LunoaProtocolTest {
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    /** A reply header as the sensor sends it: type 2, status 0, seq 0. */
    private fun replyHeader(command: Int, length: Int, crcDelta: Int = 0): ByteArray {
        val h = intArrayOf(0xC0, 0x72, command, 0x00, length and 0xFF, length shr 8, 0)
        // For example, command 0x28 with length 4 sums to 0x72+0x28+0+4+0 = 0x9E, so the check
        // byte is 0xFF-0x9E = 0x61. A nonzero crcDelta shifts it to build a corrupt header.
        h[6] = 0xFF - ((h[1] + h[2] + h[3] + h[4] + h[5]) and 0xFF) + crcDelta
        return bytes(*h)
    }

    @Test
    fun startSessionRequestHasHeaderCrcAndPayload() {
        // 0x71+1+0+5+0 = 0x77, so crc is 0x88. Five payload bytes follow, matching the length 5 in
        // the header.
        val crc = 0xFF - ((0x71 + 0x01 + 0x00 + 0x05 + 0x00) and 0xFF)
        assertArrayEquals(bytes(0xC0, 0x71, 0x01, 0x00, 0x05, 0x00, crc, 1, 1, 0, 0, 0), CommandsGenerator.startSession())
    }

    @Test
    fun replySplitOverNotificationsIsReassembled() {
        val collector = ResponsesCollector()
        // The header announces four payload bytes but only two arrive, so the collector reports
        // the reply as incomplete.
        assertFalse(collector.appendCheckingCompletePayload(replyHeader(0x28, 4) + bytes(0x10, 0x20)))
        // The last two bytes complete the declared length, and the collector joins both chunks
        // into one response.
        assertTrue(collector.appendCheckingCompletePayload(bytes(0x30, 0x40)))
        val reply = collector.responses.single()
        assertEquals(Command.getDateTime, reply.command)
        assertEquals(ResponseStatus.none, reply.status)
        assertArrayEquals(bytes(0x10, 0x20, 0x30, 0x40), reply.payload!!.toByteArray())
    }

    @Test
    fun replyWithBadHeaderCrcIsDropped() {
        val collector = ResponsesCollector()
        // The check byte is one below the expected value. Even though all four payload bytes
        // arrive, no response is recorded.
        collector.appendCheckingCompletePayload(replyHeader(0x28, 4, crcDelta = -1) + bytes(1, 2, 3, 4))
        assertTrue(collector.responses.isEmpty())
    }
}
