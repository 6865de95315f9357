/*
 * Runs firmware updates against the paired test sensor and backend. A sensor on an older version
 * opens the dashboard, which offers the update in a dialog, and the tests then accept, cancel,
 * skip, or let the upload go silent. Sensor behaviour is checked through the list of command bytes
 * it received. Results are checked through its firmware version, the stored Bluetooth data and the
 * firmware reports the backend got. Timed steps move by idling Robolectric's main looper, or by a
 * TestScheduler put in place of the Rx computation scheduler. The last two tests drive the stored
 * firmware report queue, including a failed post that is retried and a report added while another
 * is in flight.
 */
package com.philips.src.nightbalance.ota

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.SensorAppTest
import com.philips.src.nightbalance.dashboard.MainActivity
import com.philips.src.nightbalance.latestDialog
import com.philips.src.nightbalance.settings.SettingsActivity
import com.philips.src.nightbalance.tap
import com.philips.src.nightbalance.title
import com.philips.src.nightbalance.dto.FirmwareUpgradeInfoDto
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Firmware update from the new-firmware dialog, and the firmware report queue. */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateTest : SensorAppTest() {
    /**
     * Sets an older version, pairs and opens the dashboard, then waits until command 0x21 has
     * reached the sensor and a dialog shows; returns both.
     */
    private fun offered(): Pair<MainActivity, AlertDialog> {
        sensor.firmware = "1.2.300"
        paired()
        val main = startMain()
        waitFor("update offered") { 0x21 in sensor.commands && latestDialog()?.isShowing == true }
        return main to latestDialog()!!
    }

    /** Accepts the offered update, as Update now does, and opens the download screen it starts. */
    private fun accepted(): DownloadingSoftwareActivity {
        val (main, dialog) = offered()
        dialog.tap()
        mainController.pause()
        return follow(main, DownloadingSoftwareActivity::class.java)
    }

    @Test
    fun updatesTheSensorToTheBundledFirmware() {
        val screen = accepted()
        // The upload counts as finished once command 0x02 has been seen.
        waitFor("uploaded") { 0x02 in sensor.commands }
        // dropWhile skips everything before 0x21 and drop(1) skips 0x21 itself, so commands [5,
        // 0x21, 0x63, 0x1E, 0x02] give [0x63, 0x1E].
        assertEquals(listOf(0x63, 0x1E), sensor.commands.dropWhile { it != 0x21 }.drop(1).take(2))
        // Fifteen seconds of looper time lets the delayed steps after the upload run, so the
        // screen can show Continue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        waitFor("verified") { screen.findViewById<View>(R.id.buttonContinue).visibility == View.VISIBLE }

        assertEquals("1.3.400", sensor.firmware)
        assertEquals("1.3.400", appStorage.loadBluetoothData().firmwareVersion)
        waitFor("report") { backend.firmwareReports.isNotEmpty() }
        // Exactly one report must exist, successful and carrying this sensor's serial and the new
        // version.
        assertTrue(backend.firmwareReports.single().run { success && serialNumber == sensor.serial && sensorFirmware == "1.3.400" })
    }

    @Test
    fun silentSensorFailsTheUpdateOnce() {
        // Timeouts now move only when the test advances this clock, and the finally block restores
        // the default Rx handlers even if an assertion fails.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            // Makes the sensor fail upcoming 0x1E commands, so the upload stalls after it starts.
            sensor.failNext(0x1E, 9)
            val screen = accepted()
            waitFor("upload started") { 0x1E in sensor.commands }
            val failed = screen.getString(R.string.SensorDeviceUpdateFailedTitle)
            // Advances the virtual clock 15 seconds, drains the main looper, and counts shown
            // dialogs whose title is the failure title.
            fun failures(): Int {
                clock.advanceTimeBy(15, TimeUnit.SECONDS)
                shadowOf(Looper.getMainLooper()).idle()
                return ShadowDialog.getShownDialogs().count { (it as? AlertDialog)?.title == failed }
            }
            val first = failures()
            assertTrue(first > 0)
            // Another 15 seconds must add no further failure dialog, so the failure is shown only
            // once.
            assertEquals(first, failures())
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun skippingWhileTheSensorInstallsStopsTheReconnect() {
        val screen = accepted()
        waitFor("uploaded") { 0x02 in sensor.commands }
        // Skipping while the sensor installs asks for confirmation, which the next tap accepts.
        screen.findViewById<View>(R.id.buttonSkipUpdate).performClick()
        latestDialog()!!.tap()
        // Records how many commands were sent; after 20 seconds of looper time no new command may
        // reach the sensor.
        val sent = sensor.commands.size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        // Short real sleeps give background threads time to post work, which each idle then
        // drains.
        repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(sent, sensor.commands.size)
    }

    @Test
    fun firmwareQuestionEndsWithItsScreen() {
        val (main, dialog) = offered()
        // The dashboard is destroyed and a settings screen asks the same question and is destroyed
        // too. After four minutes no dialog may still be open and no timeout dialog may show.
        mainController.pause().stop().destroy()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        settings.get().onFirmwareUpgradeNeeded()
        settings.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        assertFalse(dialog.isShowing)
        assertNotEquals(main.getString(R.string.UpdateTimeOutTitle), latestDialog()?.title)
    }

    @Test
    fun cancelLeavesTheSensorAsItWas() {
        val (main, dialog) = offered()
        // The negative button cancels, so 0x1E is never sent, the version stays, and no screen is
        // started.
        dialog.tap(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(0x1E in sensor.commands)
        assertEquals("1.2.300", sensor.firmware)
        assertNull(shadowOf(main).peekNextStartedActivity())
    }

    @Test
    fun queuedReportIsDeliveredAndRetried() {
        paired()
        // A successful report is queued in storage before start, and the backend answers the first
        // post to it with 500.
        appStorage.addFirmwareUpgradeData(FirmwareUpgradeInfoDto(sensor.serial, "1.3.400", "1.3.400", "35", "robolectric", true, ""))
        backend.failNext("POST", "/rest/v2/firmware", 500)
        startMain()
        waitFor("first attempt") { backend.requests.any { it.path == "/rest/v2/firmware" } }
        // After the failed attempt the backend holds no report; 60 seconds of looper time lets the
        // retry send it.
        assertTrue(backend.firmwareReports.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        waitFor("report") { backend.firmwareReports.size == 1 }
        waitFor("queue empty") { appStorage.getFirmwareUpgradeData().isEmpty() }
    }

    @Test
    fun reportQueuedWhileOneIsUnderwayIsSentOnce() {
        fun report(version: String) = FirmwareUpgradeInfoDto(sensor.serial, version, version, "35", "robolectric", true, "")
        appStorage.addFirmwareUpgradeData(report("1.3.400"))
        // The first report's reply can't be handled before the second is queued: nothing runs the main looper in between.
        service.firmwareUpgradeQueue.start()
        // Both reports must reach the backend once each, in queue order, and the stored queue must
        // end empty.
        service.firmwareUpgradeQueue.enqueue(report("1.3.401"))
        waitFor("queue empty") { appStorage.getFirmwareUpgradeData().isEmpty() }
        repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(listOf("1.3.400", "1.3.401"), backend.firmwareReports.map { it.sensorFirmware })
    }
}
