/*
 * Decodes packet payloads into app values: serial number, sleep runs, run-log timestamps, device
 * clock offset, firmware version and battery status. parseSerialNumber, parseSleepData and
 * parseDateTimeOffset first check the packet's command and return an empty or zero result when it
 * does not match or the payload is missing. Multi-byte numbers are read little-endian through
 * ByteBuffer. parseSleepData and parseRunLog add a caller-supplied timeOffset to device
 * timestamps.
 */
package com.philips.src.nightbalance.ble

import com.philips.src.nightbalance.common.FirmwareVersion
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.ota.FirmwareUpdateBatteryStatus

import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.util.Date

import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort
import unsigned.toUint

class ResponseParser {
    private val Tag = ResponseParser::class.java.simpleName

    /**
     * Byte size of one run record; the fields read in parseSinglePatientRun add up to exactly
     * this.
     */
    private val singlePatientRunLength = 84

    fun parseSerialNumber(response: ResponsePacket): String {
        var result: String? = null

        // The serial number field spans payload bytes 17 to 48, so at least 49 bytes are required.
        if (response.command == Command.getDeviceIdentification && response.payload != null && response.payload!!.size >= 49) {
            var bytes = response.payload!!.copyOfRange(17, 49).toByteArray()
            // The serial number is zero-terminated; without a terminator the whole field is used
            var strLen = bytes.size
            for (i in bytes.indices) {
                if (bytes[i].toInt() == 0) {
                    strLen = i
                    break
                }
            }
            bytes = bytes.copyOfRange(0, strLen)

            result = String(bytes, StandardCharsets.US_ASCII)
        }

        return result ?: ""
    }

    fun parseSleepData(response: ResponsePacket, timeOffset: Uint): Array<SleepDataPacket> {
        val result = mutableListOf<SleepDataPacket>()

        if (response.command == Command.getPatientRun && response.payload != null) {
            val payload = response.payload!!
            for (i in 0 until payload.size step singlePatientRunLength) {
                // When the payload size is not a multiple of 84, the last slice is short and
                // parseSinglePatientRun throws, ending the whole parse; a 170-byte payload fails
                // on its final 2-byte slice.
                val patientRun = parseSinglePatientRun(payload.sliceArray(i until minOf(i + singlePatientRunLength, payload.size)), timeOffset)
                val timestampNow = Date().time
                // Runs starting in the future are rejected
                if (patientRun.start <= (timestampNow / 1000).toUint()) {
                    Logger.i(Tag, "Run added: $patientRun")
                    result.add(patientRun)
                } else {
                    Logger.i(Tag, "Run rejected: $patientRun")
                }
            }
        }

        return result.toTypedArray()
    }

    fun parseRunLog(runLogPackets: Map<Short, ResponsePacket>, timeOffset: Uint): Map<Short, ResponsePacket> {
        for ((_, value) in runLogPackets) {
            if (value.payload != null) {
                // Each event is 14 bytes long, its 4-byte timestamp starts at offset 2
                for (timestampOffset in 2..value.payload!!.size-4 step 14) {
                    val sliceEnd = timestampOffset+4-1
                    val newTimestamp = value.payload!!.sliceArray(timestampOffset..sliceEnd).toUint() + timeOffset
                    Logger.i(Tag, "Event timestamp adjusted: $newTimestamp")
                    // toBytes writes the low byte first, matching the little-endian read above.
                    val newTimestampArray = newTimestamp.toInt().toBytes().toUbyteArray()
                    for (i in timestampOffset..sliceEnd) {
                        value.payload!![i] = newTimestampArray[i-timestampOffset]
                    }
                }
            }
        }

        return runLogPackets
    }

    /**
     * Requires exactly 84 bytes, read little-endian. Only start and end are shifted by
     * timeOffset, and runLogs is always empty.
     */
    fun parseSinglePatientRun(patientRun: Array<Ubyte>, timeOffset: Uint): SleepDataPacket {
        if (patientRun.size != singlePatientRunLength) {
            throw InvalidResponseException()
        }
        val bytebuffer = ByteBuffer.wrap(patientRun.toByteArray())
        bytebuffer.order(ByteOrder.LITTLE_ENDIAN)

        val trainingDay = Uint(bytebuffer.int)
        // The run id is read as a 2-byte short, unlike the 4-byte fields around it.
        val runId = Uint(bytebuffer.short)
        val averageFeedbackLevel = Uint(bytebuffer.int)
        val averageFeedbackResponseTime = Uint(bytebuffer.int)
        val numberOfNegativeRespFeedback = Uint(bytebuffer.int)
        val numberOfPositiveRespFeedback = Uint(bytebuffer.int)
        val numberOfPositiveRespByStandupFeedback = Uint(bytebuffer.int)
        val numberOfUprightActivated = Uint(bytebuffer.int)
        val numberOfSupineWhileFeedback = Uint(bytebuffer.int)
        val numberOfSupineWhileNotFeedback = Uint(bytebuffer.int)
        val numberOfTurnsBetw36P = Uint(bytebuffer.int)
        val numberOfTurnsBetw4Q = Uint(bytebuffer.int)
        val numberOfNotWearingDetected = Uint(bytebuffer.int)
        val start = Uint(bytebuffer.int) + timeOffset
        val end = Uint(bytebuffer.int) + timeOffset
        val timeInTraining = Uint(bytebuffer.int)
        val timeUpright = Uint(bytebuffer.int)
        val timeInSupine = Uint(bytebuffer.int)
        val timeNotWearingDetected = Uint(bytebuffer.int)
        val numberOfRawSamplesBlock = Uint(bytebuffer.int)
        val percentageInSupine = Ubyte(bytebuffer.get())
        val percentageOfPositiveRespFeedback = Ubyte(bytebuffer.get())
        val timeUsage = Uint(bytebuffer.int)
        val runLogs = arrayOf<Ubyte>()

        return SleepDataPacket(trainingDay,
            runId,
            averageFeedbackLevel,
            averageFeedbackResponseTime,
            numberOfNegativeRespFeedback,
            numberOfPositiveRespFeedback,
            numberOfPositiveRespByStandupFeedback,
            numberOfUprightActivated,
            numberOfSupineWhileFeedback,
            numberOfSupineWhileNotFeedback,
            numberOfTurnsBetw36P,
            numberOfTurnsBetw4Q,
            numberOfNotWearingDetected,
            start,
            end,
            timeInTraining,
            timeUpright,
            timeInSupine,
            timeNotWearingDetected,
            numberOfRawSamplesBlock,
            percentageInSupine,
            percentageOfPositiveRespFeedback,
            timeUsage,
            runLogs
        )
    }

    /**
     * Reads the first four payload bytes little-endian; a payload shorter than four bytes gives 0
     * through toUint's underflow handling.
     */
    fun parseDateTimeOffset(response: ResponsePacket): Uint {
        var result = Uint(0)

        if (response.command == Command.getDateTime && response.payload != null) {
            result = response.payload!!.toUint()
        }

        return result;
    }

    /**
     * Minor comes before major, then a 4-byte build; fewer than 8 bytes throws
     * BufferUnderflowException, which is not caught here.
     */
    fun parseVersion(data: Array<Ubyte>): FirmwareVersion {
        val buffer = ByteBuffer.wrap(data.toByteArray());
        buffer.order(ByteOrder.LITTLE_ENDIAN)

        val minor = Ushort(buffer.short)
        val major = Ushort(buffer.short)
        val build = buffer.int

        return FirmwareVersion(
            major,
            minor,
            build,
        );
    }

    /**
     * Needs at least two bytes, or the array access throws.
     */
    fun parseBatteryLevel(data: Array<Ubyte>): FirmwareUpdateBatteryStatus {
        return FirmwareUpdateBatteryStatus(data[0], data[1]);
    }

    /**
     * Reads only the first four bytes; any more are ignored.
     */
    private fun Array<Ubyte>.toUint(): Uint {
        return try {
            val bytebuffer = ByteBuffer.wrap(this.toByteArray())
            bytebuffer.order(ByteOrder.LITTLE_ENDIAN)
            bytebuffer.int.toUint()
        } catch (e: BufferUnderflowException) {
            Uint(0)
        }
    }

    /**
     * Low byte first: 0x01020304 gives 04, 03, 02, 01.
     */
    fun Int.toBytes():ByteArray{
        var bytes = byteArrayOf()
        for(i in 0..3){
            bytes += (this shr i*8 and 255).toByte()
        }
        return bytes
    }
}
