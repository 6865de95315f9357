/*
 * Carries one therapy run upload: a device serial number, training day and run id, then counters,
 * durations, start and end strings, an events string and optional maintenance entries. Equality
 * and hashing are overridden to use only the serial number, training day and run id, so a set or
 * map keyed by these DTOs treats two uploads of the same run as one.
 */
package com.philips.src.nightbalance.dto

data class UploadTherapyDataDto (
    val serialNumber:                    String,
    val trainingDay:                      Int,
    val runId:                           Int,
    val averageFeedbackLevel:            Int,
    val averageFeedbackResponseTime:     Int,
    val numberOfNegativeRespFeedback:    Int,
    val numberOfPositiveRespFeedback:    Int,
    val numberOfPositiveRespByStandupFeedback:  Int,
    val numberOfUprightActivated:        Int,
    val numberOfSupineWhileFeedback:     Int,
    val numberOfSupineWhileNotFeedback:  Int,
    val numberOfTurnsBetw36P:            Int,
    val numberOfTurnsBetw4Q:             Int,
    val numberOfNotWearingDetected:      Int,
    val start:                           String,
    val end:                             String,
    val timeInTraining:                  Int,
    val timeInActiveTraining:            Int,
    val timeInUpright:                   Int,
    val timeInSupine:                    Int,
    val timeNotWearingDetected:          Int,
    val numberOfRawSamplesBlocks:        Int,
    val percentageInSupine:              Int,
    val percentageOfPositiveRespFeedback: Int,
    val timeUsage:                       Int,
    val events:                          String,
    val maintenanceData:                 Array<UploadTherapyMaintenanceData>?
)
{
    /**
     * Fields outside the three key fields are ignored; two DTOs for serial "A", day 3, run 1 with
     * different timeUsage compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UploadTherapyDataDto

        if (serialNumber != other.serialNumber) return false
        if (trainingDay != other.trainingDay) return false
        if (runId != other.runId) return false

        return true
    }

    /**
     * Hashes the same three fields equals checks, so equal objects share a hash; e.g. serial hash
     * h, day 2, run 5 gives 961h + 67, with Int overflow wrapping.
     */
    override fun hashCode(): Int {
        var result = serialNumber.hashCode()
        result = 31 * result + trainingDay
        result = 31 * result + runId
        return result
    }
}
