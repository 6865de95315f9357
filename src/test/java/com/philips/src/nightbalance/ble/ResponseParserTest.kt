/*
 * Checks that ResponseParser.parseSleepData reads one 84-byte little-endian run record into a
 * single SleepDataPacket, field by field in declaration order. Only start and end get the clock
 * offset added. Every field is written with its own ascending value, so a swapped, skipped or
 * misaligned field shows up as an out-of-place number in the compared list.
 */
package com.philips.src.nightbalance.ble

import org.junit.Assert.assertEquals
import org.junit.Test
import unsigned.Uint
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The 84-byte run record of command 0x05 becomes a SleepDataPacket, start and end shifted by the clock offset. */
class ResponseParserTest {
    @Test
    fun runRecordFieldsLandInDeclarationOrder() {
        // The fields add up to 84 bytes: 4 + 2 for trainingDay and runId, 11 counts × 4 = 44,
        // start and end 8, five further ints 20, two one-byte percentages 2, and timeUsage 4.
        val b = ByteBuffer.allocate(84).order(ByteOrder.LITTLE_ENDIAN)
        b.putInt(101).putShort(102)
        for (v in 103..113) b.putInt(v)                      // the 11 counts
        b.putInt(1_000_000).putInt(1_030_000)                 // start, end
        for (v in 116..120) b.putInt(v)                       // timeInTraining .. numberOfRawSamplesBlock
        b.put(121.toByte()).put(122.toByte()).putInt(123)     // percentages, timeUsage
        val response = ResponsePacket().apply { command = Command.getPatientRun; payload = b.array().toUbyteArray() }

        val p = ResponseParser().parseSleepData(response, Uint(500)).single()

        // Mapping every value to a string lets the Uint, Ubyte and Int fields be compared against
        // one list of plain numbers.
        val actual = listOf(p.trainingDay, p.runId, p.averageFeedbackLevel, p.averageFeedbackResponseTime,
            p.numberOfNegativeRespFeedback, p.numberOfPositiveRespFeedback, p.numberOfPositiveRespByStandupFeedback,
            p.numberOfUprightActivated, p.numberOfSupineWhileFeedback, p.numberOfSupineWhileNotFeedback,
            p.numberOfTurnsBetw36P, p.numberOfTurnsBetw4Q, p.numberOfNotWearingDetected, p.start, p.end,
            p.timeInTraining, p.timeUpright, p.timeInSupine, p.timeNotWearingDetected, p.numberOfRawSamplesBlock,
            p.percentageInSupine, p.percentageOfPositiveRespFeedback, p.timeUsage).map { it.toString() }
        // With an offset of 500, start 1 000 000 becomes 1 000 500 and end 1 030 000 becomes 1 030
        // 500. Every other field must come back unchanged.
        val expected = (101..113) + listOf(1_000_500, 1_030_500) + (116..123)
        assertEquals(expected.map { it.toString() }, actual)
    }
}
