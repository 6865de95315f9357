/*
 * Stores therapy runs received from the device and queues them for upload. save takes one sync
 * package and does four things: it refreshes the locally shown runs, limited to the last week and
 * the current pairing; it records the next run id to fetch; it queues one upload record per run;
 * and it folds early training days into running analysis totals. Uploading is separate from save:
 * startUpload starts a timer that drains the queue every 15 seconds until stopUpload cancels it.
 * All saved state goes through the secure storage manager.
 */
package com.philips.src.nightbalance.ble

import android.util.Base64
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.dto.UploadTherapyDataDto
import com.philips.src.nightbalance.dto.UploadTherapyMaintenanceData
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.storage.SecureStorageManager
import com.philips.src.nightbalance.storage.UploadQueue
import org.joda.time.DateTime
import unsigned.Ubyte
import unsigned.Uint
import java.util.Timer
import java.util.TimerTask

class TherapyDataManager(val secureStorageManager: SecureStorageManager,
                         val uploadQueue: UploadQueue
) {

    private val Tag = TherapyDataManager::class.java.simpleName
    private val uploadInterval = 15 * 1000L // 15 seconds
    /**
     * Set by startUpload and cleared by stopUpload, so it is null whenever no upload timer runs.
     */
    private var timer: Timer? = null

    fun startUpload() {
        Logger.i(Tag, "Inititated timer.")
        timer = Timer()
        // The first upload fires one interval after start and then repeats at that period on the
        // timer's own background thread.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                uploadQueue.upload()
            }
        }, uploadInterval, uploadInterval)
    }

    fun stopUpload() {
        Logger.i(Tag, "Stopped timer.")
        timer?.cancel()
        // cancel stops future runs and purge drops the cancelled task from the timer's queue;
        // nulling the field lets a later startUpload build a fresh timer.
        timer?.purge()
        timer = null
    }

    fun save(synchronizationPackage: SynchronizationPackage) {
        val sleepData = synchronizationPackage.patientRuns
        // An empty batch saves nothing: no display data, no next record, no uploads and no
        // analysis totals.
        if (sleepData.isEmpty()) {
            return
        }
        updateDisplayData(sleepData)
        // Taken from the last element, so it relies on patientRuns ending with the highest runId;
        // for example, a last runId of 41 stores 42.
        secureStorageManager.saveTherapyDataInfo(TherapyDataInfo(sleepData.last().runId + 1))
        val uploadTherapyDataDtos = convertToUploadDtos(synchronizationPackage)
        uploadQueue.enqueue(uploadTherapyDataDtos)
        // Only runs from training days 1 to 10 reach the analysis totals.
        saveAnalysisPhaseData(synchronizationPackage.patientRuns.filter {
            it.trainingDay.toLong() in 1..10
        })

    }

    // Accumulates supine and usage time of consecutive days and runs; stops without saving at the first gap in days
    private fun saveAnalysisPhaseData(sleepData: List<SleepDataPacket>) {
        // With nothing stored, day 0 and run -1 make the expected next day 1 and the expected next
        // run 0.
        val data = secureStorageManager.getAnalysisPhaseData() ?: AnalysisPhaseData(0, -1, 0, 0)
        var (lastDay, lastRun, timeInSupine, timeUsage) = data

        val sleepDataByDay = LinkedHashMap<Int, MutableList<SleepDataPacket>>()
        for (sleepDataPacket in sleepData) {
            val trainingDay = sleepDataPacket.trainingDay.toInt()
            sleepDataByDay.getOrPut(trainingDay) { mutableListOf() }.add(sleepDataPacket)
        }
        // Days are processed in ascending order, while packets within a day keep their incoming
        // order.
        val sleepDataByDaySorted = sleepDataByDay.toSortedMap()

        var day = lastDay + 1
        var run = lastRun + 1
        for ((key, sleepData) in sleepDataByDaySorted) {
            // The lowest day in the batch must be the stored day, whose later runs still count, or
            // the day after it.
            if (key != day && key != day - 1) {
                return
            }

            // Only days 1 and 2 add time. Later days pass the gap check and advance the day
            // without changing the totals. Runs below the expected run were already counted and
            // are skipped.
            for (sleepDataPacket in sleepData.filter { it.runId.toInt() >= run && it.trainingDay.toInt() <= 2 }) {
                // A runId that jumps ahead is ignored, so only an unbroken sequence counts. For
                // example, with run 4 expected, ids 4, 6, 5 count 4 and then 5, leaving run at 6.
                if (sleepDataPacket.runId.toInt() != run) {
                    continue
                }
                timeInSupine += sleepDataPacket.timeInSupine.toInt()
                timeUsage += sleepDataPacket.timeUsage.toInt()
                run += 1
            }
            // After the first day, every later key must equal this exactly, since keys only grow.
            day = key + 1
        }
        // Example: stored (1, 3, 100, 200) with a batch of day 1 runs 3 and 4 and day 2 run 5,
        // each run with supine 10 and usage 20. Run 3 is skipped and runs 4 and 5 count, so the
        // saved value is (2, 5, 120, 240). An empty list saves the stored values again.
        val newTherapyData = AnalysisPhaseData(day - 1, run - 1, timeInSupine, timeUsage)
        secureStorageManager.saveAnalysisPhaseData(newTherapyData)
    }

    fun updateDisplayData(newDisplayData: Array<SleepDataPacket>) {
        var displayData = filterDisplayData(DateTime.now(), newDisplayData)
        secureStorageManager.saveDisplayData(displayData)
    }

    fun filterDisplayData(now: DateTime, newDisplayData: Array<SleepDataPacket>): List<SleepDataPacket> {
        // Stored runs are filtered again against now, so runs that have aged out of the window
        // drop away.
        val storedDisplayData = filterOutDataBeforePairingOrOlderThanWeek(now, secureStorageManager.getDisplayData())
        val newFilteredDisplayData = filterOutDataBeforePairingOrOlderThanWeek(now, newDisplayData)

        val result: MutableList<SleepDataPacket> = mutableListOf()
        result.addAll(storedDisplayData)
        result.addAll(newFilteredDisplayData)
        val seen = mutableSetOf<Int>()
        // Stored runs come first, so on a repeated runId the stored copy is kept and the new one
        // is dropped; seen.add returns false for an id it already holds.
        val filterDuplicatesWithRunId = result.filter { seen.add(it.runId.toInt()) }
        return filterDuplicatesWithRunId.sortedBy { it.runId.toInt() }
    }

    fun filterOutDataBeforePairingOrOlderThanWeek(now: DateTime, displayData: Array<SleepDataPacket>): List<SleepDataPacket> {
        // Moved ten minutes before the pairing time so that runs starting just before activation
        // still show.
        val activeSinceDate = DateTime(secureStorageManager.loadBluetoothData().pairedDeviceActiveSince).minusMinutes(10)
        val weekAgoDate = DateUtils.weekAgoNoon(now)
        // The later of the pairing time and a week ago
        val startDate = if (activeSinceDate.isAfter(weekAgoDate)) activeSinceDate else weekAgoDate
        return filterDataForRange(startDate, now, displayData)
    }


    fun filterDataForRange(from: DateTime, to: DateTime, displayData: Array<SleepDataPacket>): List<SleepDataPacket> {
        return displayData.filter {
            // start is in seconds since the epoch, and both bounds of the range are inclusive.
            val dateTime = DateTime(it.start.toLong() * 1000L)
            (dateTime.isAfter(from) || dateTime.isEqual(from))
                    && (dateTime.isBefore(to) || dateTime.isEqual(to))
        }
    }

    private fun convertToUploadDtos(synchronizationPackage: SynchronizationPackage): List<UploadTherapyDataDto> {
        val patientRuns = synchronizationPackage.patientRuns
        val btData = secureStorageManager.loadBluetoothData()
        // Encodes the bytes as Base64 with NO_WRAP, so the string has no line breaks.
        val bytesToString = { bytes: Array<Ubyte> ->
            Base64.encodeToString(byteArrayOf() + bytes.map { it.toByte() }, Base64.NO_WRAP)
        }
        val maintenanceData = arrayOf(
                UploadTherapyMaintenanceData("SETTINGS", bytesToString(synchronizationPackage.settings)),
                UploadTherapyMaintenanceData("DIAGNOSESTORAGE", bytesToString(synchronizationPackage.diagnoseStorage)),
        )
        // Settings and diagnostic storage go only on the last run's record and the other records
        // carry null. The serial number comes from the stored pairing, and the !! throws a
        // NullPointerException when none is stored.
        val uploadTherapyData = patientRuns.mapIndexed { index, it ->
            UploadTherapyDataDto(
                    serialNumber = btData.pairedDeviceSerialNumber!!,
                    trainingDay = it.trainingDay.toInt(),
                    runId = it.runId.toInt(),
                    averageFeedbackLevel = it.averageFeedbackLevel.toInt(),
                    averageFeedbackResponseTime = it.averageFeedbackResponseTime.toInt(),
                    numberOfNegativeRespFeedback = it.numberOfNegativeRespFeedback.toInt(),
                    numberOfPositiveRespFeedback = it.numberOfPositiveRespFeedback.toInt(),
                    numberOfPositiveRespByStandupFeedback = it.numberOfPositiveRespByStandupFeedback.toInt(),
                    numberOfUprightActivated = it.numberOfUprightActivated.toInt(),
                    numberOfSupineWhileFeedback = it.numberOfSupineWhileFeedback.toInt(),
                    numberOfSupineWhileNotFeedback = it.numberOfSupineWhileNotFeedback.toInt(),
                    numberOfTurnsBetw36P = it.numberOfTurnsBetw36P.toInt(),
                    numberOfTurnsBetw4Q = it.numberOfTurnsBetw4Q.toInt(),
                    numberOfNotWearingDetected = it.numberOfNotWearingDetected.toInt(),
                    start = DateUtils.convertToUtcBackendFormat(it.start.toLong() * 1000L),
                    end = DateUtils.convertToUtcBackendFormat(it.end.toLong() * 1000L),
                    timeInTraining = it.timeInTraining.toInt(),
                    timeInActiveTraining = calculateTimeInActiveTraining(it.timeInTraining, it.timeUpright, it.timeNotWearingDetected).toInt(),
                    timeInUpright = it.timeUpright.toInt(),
                    timeInSupine = it.timeInSupine.toInt(),
                    timeNotWearingDetected = it.timeNotWearingDetected.toInt(),
                    numberOfRawSamplesBlocks = it.numberOfRawSamplesBlock.toInt(),
                    percentageInSupine = it.percentageInSupine.toInt(),
                    percentageOfPositiveRespFeedback = it.percentageOfPositiveRespFeedback.toInt(),
                    timeUsage = it.timeUsage.toInt(),
                    events = bytesToString(it.runLogs) ?: "",
                    maintenanceData = if (index == patientRuns.size - 1) maintenanceData else null,
            )
        }
        return uploadTherapyData
    }

    /**
     * For example, 3600 in training minus (600 upright + 300 not worn) gives 2700.
     */
    private fun calculateTimeInActiveTraining(timeInTraining: Uint, timeUpright: Uint, timeNotWearingDetected: Uint): Uint {
        return timeInTraining - (timeUpright + timeNotWearingDetected)
    }
}
