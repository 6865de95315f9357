/*
 * Holds one run's analysis figures and derives the supine share of usage time as a percentage.
 */
package com.philips.src.nightbalance.ble

data class AnalysisPhaseData (val lastTrainingDay: Int,
                              val lastRunId: Int,
                              val supine : Int,
                              val timeUsage : Int) {
    /**
     * For example, supine 90 and timeUsage 360 give 25.0; a zero timeUsage returns 0.0 instead of
     * dividing by zero.
     */
    fun getAverage() : Double =
            if (timeUsage != 0) {
                supine.toDouble()/timeUsage*100.0
            } else {
                0.0
            }
}
