/*
 * Holds one training run's summary counts, times and percentages as unsigned values, with its raw
 * runLogs. Two packets count as the same when their runId matches.
 */
package com.philips.src.nightbalance.ble

import unsigned.Ubyte
import unsigned.Uint

data class SleepDataPacket(
    val trainingDay: Uint,
    val runId: Uint,
    val averageFeedbackLevel: Uint,
    val averageFeedbackResponseTime: Uint,
    val numberOfNegativeRespFeedback: Uint,
    val numberOfPositiveRespFeedback: Uint,
    val numberOfPositiveRespByStandupFeedback: Uint,
    val numberOfUprightActivated: Uint,
    val numberOfSupineWhileFeedback: Uint,
    val numberOfSupineWhileNotFeedback: Uint,
    val numberOfTurnsBetw36P: Uint,
    val numberOfTurnsBetw4Q: Uint,
    val numberOfNotWearingDetected: Uint,
    val start: Uint,
    val end: Uint,
    val timeInTraining: Uint,
    val timeUpright: Uint,
    val timeInSupine: Uint,
    val timeNotWearingDetected: Uint,
    val numberOfRawSamplesBlock: Uint,
    val percentageInSupine: Ubyte,
    val percentageOfPositiveRespFeedback: Ubyte,
    val timeUsage: Uint,
    var runLogs: Array<Ubyte>
)
{
    // Packets are identified by their run id only
    override fun equals(other: Any?): Boolean {
        // Identity is checked first. Otherwise only runId is compared, so differing runLogs or
        // counts still give equality.
        return if (this === other) true
        else runId == (other as SleepDataPacket).runId
    }

    /**
     * Hashes on runId alone, which keeps it consistent with equals for hash-based sets and maps.
     */
    override fun hashCode(): Int {
        return runId.toInt()
    }
}
