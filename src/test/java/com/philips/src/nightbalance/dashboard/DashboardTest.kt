/*
 * Exercises MainActivity after a login through SignedInTest: resume refreshes the account and
 * timezone and starts BluetoothService, and the bottom navigation switches tabs. It also checks
 * the Night tab's figures for the latest stored run, its empty state with a pairing prompt, the
 * Week tab's averages and charts, and the toolbar's info screen. storeRuns writes runs and a
 * paired sensor straight into the app's storage, so the screens render them without any
 * synchronisation. All times are built from DateTime.now, so the runs fall within the last week
 * whenever the suite runs.
 */
package com.philips.src.nightbalance.dashboard

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.ble.SleepDataPacket
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.message
import com.philips.src.nightbalance.pairing.SensorDeviceActivity
import com.philips.src.nightbalance.storage.BluetoothData
import com.philips.src.nightbalance.tap
import com.philips.src.nightbalance.views.AlertFactory
import com.philips.src.nightbalance.views.HourBarChart
import com.philips.src.nightbalance.views.PercentBarChart
import java.util.TimeZone
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** MainActivity, its Night and Week tabs and the data-synchronisation info. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest : SignedInTest() {
    /**
     * Taken once per test instance, so all runs of a test are placed relative to the same moment.
     */
    private val now = DateTime.now()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.tab() = supportFragmentManager.findFragmentById(R.id.fragmentView)

    /** A paired sensor that has delivered [runs], stored as a synchronisation leaves them. */
    private fun storeRuns(vararg runs: SleepDataPacket) {
        // Account and Bluetooth data carry the same serial, and lastRunStart is the final run's
        // start converted from Unix seconds to milliseconds.
        account.serialNumber = "LN000123"
        appStorage.saveBluetoothData(BluetoothData().apply {
            isPaired = true; pairedDeviceSerialNumber = "LN000123"; pairedDeviceActiveSince = now.minusDays(20).toDate()
            lastRunStart = DateTime(runs.last().start.toLong() * 1000).toDate()
        })
        // Runs are stored in the order given, and in each test here the last argument is also the
        // latest run in time.
        appStorage.saveDisplayData(runs.toList())
    }

    @Test
    fun resumeRefreshesTheAccountAndTimezoneStartsTheServiceAndTabsSwitch() {
        val next = logIn()
        assertEquals(MainActivity::class.java.name, next.component?.className)
        account.firstName = "Samuel" // changed on the server since login
        val main = open(MainActivity::class.java, next).get()
        // The timezone update reaches the backend asynchronously, so it is polled until the
        // account carries the device's default zone id.
        waitFor("timezone update") { account.timezone == TimeZone.getDefault().id }
        assertEquals("Samuel", storage.loadModel()?.accountData?.firstName)
        // The next started service shows that opening MainActivity started BluetoothService.
        assertEquals(BluetoothService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        assertTrue(main.tab() is NightFragment)
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        nav.selectedItemId = R.id.action_week
        waitFor("week tab") { main.tab() is WeekFragment }
        nav.selectedItemId = R.id.action_profile
        waitFor("profile tab") { main.tab() is ProfileFragment }
    }

    @Test
    fun nightShowsTheLatestRun() {
        val next = logIn()
        // The latest run starts at 23:00 yesterday, and its 27 000 s of usage is 7 h 30 min, shown
        // as 07:30.
        val lastStart = now.minusDays(1).withTimeAtStartOfDay().plusHours(23)
        storeRuns(sleepRun(4, lastStart.minusDays(1), 20000, 40, 60), sleepRun(5, lastStart, 27000, 23, 85))
        val main = open(MainActivity::class.java, next).get()

        assertEquals(main.getString(R.string.LastSleepSession), main.text(R.id.headline1))
        assertEquals(DateUtils.toMediumDateTimeFormat(lastStart.toDate()), main.text(R.id.headline2))
        assertEquals("23", main.text(R.id.supineValue))
        assertEquals("07:30", main.text(R.id.usageValue))
        assertEquals("85", main.text(R.id.responsesValue))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun nightWithoutDataOrSensorShowsNoDataAndOffersPairing() {
        val next = logIn()
        AlertFactory.shouldShowPairingDialog()
        val main = open(MainActivity::class.java, next).get()

        assertEquals(main.getString(R.string.NoDataSynchedYet), main.text(R.id.headline1))
        assertEquals("00:00", main.text(R.id.usageValue))
        // The dialog must be the pairing prompt, and its positive button must open
        // SensorDeviceActivity.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(main.getString(R.string.NotificationNoDevicePaired), dialog.message)
        dialog.tap(DialogInterface.BUTTON_POSITIVE)
        assertEquals(SensorDeviceActivity::class.java.name, started(main))
    }

    @Test
    fun weekShowsChartsAndAveragesOfTheStoredRuns() {
        val next = logIn()
        // The first run starts at 22:00 three days ago and the second a day later, so both lie
        // within the week.
        val first = now.minusDays(3).withTimeAtStartOfDay().plusHours(22)
        storeRuns(sleepRun(7, first, 25200, 20, 70), sleepRun(8, first.plusDays(1), 16800, 50, 70))
        val main = open(MainActivity::class.java, next).get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.action_week
        waitFor("week tab") { main.tab() is WeekFragment }

        assertEquals(main.getString(R.string.AverageOverWeek), main.text(R.id.headline))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.timeRange).visibility)
        assertEquals("32", main.text(R.id.supineValue)) // (25200 * 20 % + 16800 * 50 %) / 42000
        assertEquals("01:40", main.text(R.id.usageValue)) // (420 + 280) min / 7
        // A 22:00 start is after noon, so each run falls on its own date's chart day. Empty days
        // hold [0] and are filtered out, leaving one bar per run: supine percent, and usage in
        // minutes (25 200 s = 420).
        val day = DateUtils.toStartOfChartDay(first)
        assertEquals(mapOf(day to listOf(20), day.plusDays(1) to listOf(50)),
            main.findViewById<PercentBarChart>(R.id.supineChart).values!!.filterValues { it != listOf(0) })
        assertEquals(mapOf(day to listOf(420), day.plusDays(1) to listOf(280)),
            main.findViewById<HourBarChart>(R.id.usageChart).values!!.filterValues { it != listOf(0) })
    }

    @Test
    fun toolbarInfoOpensDataSynchronization() {
        val main = open(MainActivity::class.java, logIn()).get()
        click(main.findViewById(R.id.toolbarInfoButton))
        val info = follow(main, DataSynchronizationActivity::class.java)
        // The support link opens an ACTION_VIEW intent, and the bottom button finishes the info
        // screen.
        click(info.findViewById(R.id.lunoaSupportPageLink))
        assertEquals(Intent.ACTION_VIEW, shadowOf(info).nextStartedActivity.action)
        click(info.findViewById(R.id.buttonLayout))
        assertTrue(info.isFinishing)
    }
}
