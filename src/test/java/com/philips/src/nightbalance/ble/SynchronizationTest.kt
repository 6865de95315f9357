/*
 * Runs whole synchronisations between BluetoothService and SensorStub under Robolectric and checks
 * what they leave behind: the exact command sequence the sensor received, the runs in the app's
 * display data and upload queue, the Night and Week figures, and the backend uploads. Most tests
 * fill sensor.runs and then call synchronize. It returns only after command 0x02 has been seen and
 * the main looper has been idled, so the assertions read settled state. The other tests cover
 * non-zero reply status, clock offset, runs in the future, client messages, a destroyed service
 * and a cancelled session under a TestScheduler.
 */
package com.philips.src.nightbalance.ble

import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.widget.TextView
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.SensorAppTest
import com.philips.src.nightbalance.dashboard.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.sensor.SensorStub
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Synchronisation by BluetoothService, delivery of its upload queue, and the protocol's rules. */
@RunWith(RobolectricTestRunner::class)
class SynchronizationTest : SensorAppTest() {
    /**
     * Unix seconds, read afresh on every access, in the same unit as the run timestamps.
     */
    private val now get() = System.currentTimeMillis() / 1000
    private val day = 86_400L

    /**
     * Times are written in the sensor's own clock: subtracting clockBehind means that, once the
     * app adds its offset back, the run starts daysAgo days before now, and a negative daysAgo
     * puts it in the future. timeInSupine is derived from the percentage, e.g. 23 400 s at 30 %
     * gives 7 020 s.
     */
    private fun run(id: Int, daysAgo: Long, usage: Int, supine: Int, positive: Int, trainingDay: Int = id) = SensorStub.Run(
        runId = id, start = now - sensor.clockBehind - daysAgo * day, end = now - sensor.clockBehind - daysAgo * day + usage,
        trainingDay = trainingDay, timeUsage = usage, timeInSupine = usage * supine / 100, percentageInSupine = supine,
        percentageOfPositiveRespFeedback = positive)

    /** Pairs, starts MainActivity and waits until the sensor's session was stopped (0x02). */
    private fun synchronize(): MainActivity {
        paired()
        val main = startMain()
        waitFor("synchronisation") { 0x02 in sensor.commands }
        // Idling after 0x02 runs whatever the service posted to the main thread before the caller
        // reads screens or storage.
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /** Lets the main looper and the app's io threads run for about half a second. */
    private fun settle() = repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun synchronisesRunsIntoNightAndWeekAndTheUploadQueue() {
        // The first therapy upload fails with 500, so both runs are still in the upload queue when
        // it is read below.
        backend.failNext("POST", "/rest/v2/therapydata", 500)
        sensor.runs += listOf(run(1, 2, 23_400, 30, 70), run(2, 1, 26_100, 12, 85))
        val main = synchronize()

        // The sequence is compared exactly, so adding, dropping or reordering any request in the
        // flow fails here.
        assertEquals(listOf(0x01, 0x28, 0x03, 0x05, 0x06, 0x06, 0x0A, 0x63, 0x02), sensor.commands)
        assertEquals(listOf(1, 2), appStorage.getDisplayData().map { it.runId.toInt() })
        assertEquals(listOf(1, 2), appStorage.loadQueue().map { it.runId })
        // With runs 1 and 2 received, the next record to ask for is 3.
        assertEquals(3, appStorage.getTherapyDataInfo().nextRecordToReceive.toInt())
        // Night shows the later run: 12 % supine, 26 100 s = 7 h 15 min as 07:15, and 85 %
        // positive responses.
        assertEquals(listOf("12", "07:15", "85"), listOf(R.id.supineValue, R.id.usageValue, R.id.responsesValue).map { text(main, it) })

        main.findViewById<android.view.View>(R.id.action_week).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // supine weighted by usage: (30*23400 + 12*26100) / 49500 = 20.5 -> 21; usage (390 + 435) / 7 min = 01:57
        assertEquals(listOf("21", "01:57"), listOf(R.id.supineValue, R.id.usageValue).map { text(main, it) })
    }

    @Test
    fun uploadQueueDeliversTheRunsAndEmpties() {
        backend.failNext("POST", "/rest/v2/therapydata", 500)
        sensor.runs += listOf(run(1, 2, 23_400, 30, 70), run(2, 1, 26_100, 12, 85))
        synchronize()
        // Although the first POST fails, both runs must reach the backend in run order, carrying
        // the sensor's serial number.
        waitLong("uploads", 30) { backend.therapyUploads.size == 2 }
        assertEquals(listOf(1, 2), backend.therapyUploads.map { it.runId })
        assertEquals(sensor.serial, backend.therapyUploads[0].serialNumber)
        // Polled rather than asserted at once, because the queue is read only after the uploads
        // have been seen.
        waitFor("queue empty") { appStorage.loadQueue().isEmpty() }
    }

    @Test
    fun replyLongerThanOneNotificationIsJoined() {
        // Three records make the 0x05 reply longer than one notification, as the next assertion
        // confirms, so getting all three stored shows that the parts were joined.
        sensor.runs += listOf(run(1, 3, 20_000, 10, 50), run(2, 2, 21_000, 20, 60), run(3, 1, 22_000, 30, 70))
        synchronize()
        assertTrue(sensor.notifications[0x05]!! > 1)
        assertEquals(listOf(1, 2, 3), appStorage.getDisplayData().map { it.runId.toInt() })
    }

    @Test
    fun replyWithNonZeroStatusDoesNotAdvanceTheFlow() {
        sensor.runs += run(1, 1, 20_000, 10, 50)
        // The sensor answers the next 0x05 with status 9.
        sensor.failNext(0x05, 9)
        paired()
        startMain()
        waitFor("runs requested") { 0x05 in sensor.commands }
        // Half a second gives the service time to send anything further. 0x05 must still be the
        // last command, and nothing may be stored.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0x05, sensor.commands.last())
        assertTrue(appStorage.getDisplayData().isEmpty())
    }

    @Test
    fun clockOffsetIsAddedToStartAndEnd() {
        // The sensor's clock runs 5 000 s behind, and run() writes its times in that clock, so the
        // stored start must land back at now minus one day.
        sensor.clockBehind = 5_000
        sensor.runs += run(1, 1, 20_000, 10, 50)
        synchronize()
        val stored = appStorage.getDisplayData().single()
        // The tolerance of 3 s covers the seconds that pass between building the run and reading
        // now again.
        assertEquals((now - day).toDouble(), stored.start.toLong().toDouble(), 3.0)
        assertEquals((now - day + 20_000).toDouble(), stored.end.toLong().toDouble(), 3.0)
    }

    @Test
    fun runStartingInTheFutureIsRejected() {
        // Run 2 starts one day ahead of now, so only run 1 may be stored.
        sensor.runs += listOf(run(1, 1, 20_000, 10, 50), run(2, -1, 20_000, 10, 50))
        synchronize()
        assertEquals(listOf(1), appStorage.getDisplayData().map { it.runId.toInt() })
    }

    @Test
    fun everyClientHearsTheSynchronisation() {
        val heard = mutableListOf<Int>()
        // A Messenger on the main looper records the what code of each message the service sends
        // to its clients.
        service.clients += Messenger(Handler(Looper.getMainLooper()) { heard += it.what; true })
        synchronize()
        assertTrue(BluetoothMessage.SYNCHRONIZED_PATIENT_RUN.code in heard)
    }

    @Test
    fun destroyedServiceStartsNoScheduledSynchronisation() {
        synchronize()
        // After onDestroy, moving the main looper on three minutes would reach any delayed
        // synchronisation still posted. 0x01 must stay at a single occurrence.
        service.onDestroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        settle()
        assertEquals(1, sensor.commands.count { it == 0x01 })
    }

    @Test
    fun laterRunOfTheLastCountedTrainingDayKeepsTheAnalysisCounting() {
        // The first synchronisation sees training days 1 and 2. The second adds run 2 for training
        // day 2 and run 3 for day 3, and the analysis must end at lastTrainingDay 3 with lastRunId
        // 2.
        sensor.runs += listOf(run(0, 3, 20_000, 10, 50, trainingDay = 1), run(1, 2, 20_000, 10, 50, trainingDay = 2))
        synchronize()
        sensor.runs += listOf(run(2, 2, 20_000, 10, 50, trainingDay = 2), run(3, 1, 20_000, 10, 50, trainingDay = 3))
        service.trySynchronize()
        waitFor("second synchronisation") { sensor.commands.count { it == 0x02 } == 2 }
        val analysis = appStorage.getAnalysisPhaseData()!!
        assertEquals(listOf(3, 2), listOf(analysis.lastTrainingDay, analysis.lastRunId))
    }

    @Test
    fun cancelledSynchronisationDoesNotTimeOutLater() {
        // The TestScheduler lets the test move Rx computation timers by hand, and the reset in
        // finally restores the default for later tests.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            sensor.failNext(0x05, 9)
            paired()
            startMain()
            waitFor("runs requested") { 0x05 in sensor.commands }
            // The first session stalls on the failed 0x05, and trySynchronize starts a second one
            // that runs through to 0x02.
            service.trySynchronize()
            waitFor("second synchronisation") { 0x02 in sensor.commands }
            // Moving 15 s on fires any timer left over from the stalled first session. Exactly two
            // 0x01 commands means no third session was started by it.
            clock.advanceTimeBy(15, TimeUnit.SECONDS)
            settle()
            assertEquals(2, sensor.commands.count { it == 0x01 })
        } finally {
            RxJavaPlugins.reset()
        }
    }
}
