/*
 * Runs the main dashboard. It shows a night, week or profile fragment picked from the bottom
 * navigation, and keeps the Bluetooth service started and bound while the screen is resumed. On
 * connect, a REGISTER_CLIENT message carries this activity's Messenger as replyTo, so the
 * service's replies reach IncomingHandler. That handler passes synchronization events to
 * ProgressController and turns firmware detection into a dialog that closes itself after 4
 * minutes. Each resume also refreshes the account from the server; on success the activity stores
 * it, then checks the time zone, the paired sensor and consent, in that order.
 */
package com.philips.src.nightbalance.dashboard

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.util.Log
import android.view.MenuItem
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.ProfileApi
import com.philips.src.nightbalance.api.UpdateAccountApi
import com.philips.src.nightbalance.ble.BluetoothMessage
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.ble.TherapyDataManager
import com.philips.src.nightbalance.consent.ConsentStorageController
import com.philips.src.nightbalance.consent.ConsentVersionChecker
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.UpdateAccountRequestDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.ota.DownloadingSoftwareActivity
import com.philips.src.nightbalance.registration.ConsentUpdateActivity
import com.philips.src.nightbalance.storage.FirmwareUpgradeQueue
import com.philips.src.nightbalance.version.VersionController
import com.philips.src.nightbalance.views.AlertFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.TimeZone

import javax.inject.Inject

import retrofit2.Response

class MainActivity : DisposableActivity(), ConsentVersionChecker {

    /**
     * Log tag taken from the class's simple name.
     */
    val Tag = MainActivity::class.java.simpleName

    /**
     * Guards doUnbindService so unbindService runs only while a binding is recorded.
     */
    var isBound: Boolean = false
    /**
     * Messenger wrapping the service binder; null before onServiceConnected and after a disconnect
     * or unbind, and sendMessage drops messages while it is null.
     */
    var bleService: Messenger? = null

    @Inject
    lateinit var consentStorageController: ConsentStorageController

    @Inject
    lateinit var versionController: VersionController

    @Inject
    lateinit var firmwareUpgradeQueue: FirmwareUpgradeQueue

    @Inject
    lateinit var therapyDataManager: TherapyDataManager

    @Inject
    lateinit var updateAccountApi: UpdateAccountApi

    @Inject
    lateinit var profileApi: ProfileApi

    /**
     * The firmware question now on screen, kept so it can be replaced, timed out, or closed when
     * Bluetooth turns off or the activity is destroyed.
     */
    private var firmwareUpdateDialog: AlertDialog? = null

    /**
     * Main-looper handler; in the shown code it only ever holds the firmware timeout, which the
     * removeCallbacksAndMessages(null) calls clear.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * 4 × 60 × 1000 ms = 240000 ms.
     */
    private val userDecisionMakingTimeout = 240000L //4 minutes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        (application as LunoaApplication).component.inject(this)

        // Started as well as bound, so the service keeps running after onPause unbinds it.
        startService(Intent(this@MainActivity, BluetoothService::class.java))

        // Restores the tab id saved in onSaveInstanceState; an id that openFragmentForMenuItemId
        // does not know leaves the container empty.
        if (savedInstanceState != null) {
            openFragmentForMenuItemId(savedInstanceState.getInt(currentFragmentId))
        } else {
            openNightFragment()
        }

        // Lets the controller call newConsentAvailable; cleared again in onDestroy.
        consentStorageController.consentVersionChecker = this

        versionController.checkApplicationVersion(this@MainActivity)

        findViewById<BottomNavigationView>(R.id.bottomNavigationView).setOnNavigationItemSelectedListener { addNavigationListener(it) }

        findViewById<Button>(R.id.toolbarInfoButton).setOnClickListener { openDataSynchronizationActivity() }

        // Paired with dispose() in onDestroy.
        firmwareUpgradeQueue.start()
    }

    override fun newConsentAvailable() {
        startActivity(Intent(this, ConsentUpdateActivity::class.java))
    }

    /**
     * On connect the service gets this activity's messenger; on disconnect the references are
     * dropped.
     */
    val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            bleService = Messenger(service)
            // bleService is already set, so this registration goes through.
            sendMessage(BluetoothMessage.REGISTER_CLIENT)
            isBound = true
        }

        override fun onServiceDisconnected(className: ComponentName) {
            bleService = null
            isBound = false
        }
    }

    private fun doBindService() {
        // Bound from here on, even before the connection arrives, so onPause unbinds it.
        isBound = bindService(Intent(this, BluetoothService::class.java), connection, Context.BIND_AUTO_CREATE)
        Logger.i(Tag, "Binding BLE service.")
    }

    /**
     * Unregisters before unbinding so the service drops this messenger, but only when a connection
     * actually arrived.
     */
    private fun doUnbindService() {
        if (isBound) {
            if (bleService != null) {
                sendMessage(BluetoothMessage.UNREGISTER_CLIENT)
            }
            unbindService(connection)
            isBound = false
            bleService = null
            Logger.i(Tag, "Unbinding BLE service")
        }
    }

    fun onFirmwareUpgradeNeeded() {
        Log.d(NightFragment::class.java.simpleName, "onFirmwareUpgradeNeeded")

        // If no choice is made within the timeout, the dialog closes, the service hears of it, and
        // a timeout notice is shown; nothing happens when no dialog is set.
        val timeoutTask = Runnable {
            firmwareUpdateDialog?.let {
                it.dismiss()
                sendMessage(BluetoothMessage.FIRMWARE_UPDATE_DECISION_TIMEOUT)
                AlertFactory.createTimeoutDialog(this@MainActivity).show()
            }
        }

        // Removing the timeout stops it from firing after the user has chosen.
        val positiveAction = DialogInterface.OnClickListener { dialog, which ->
            handler.removeCallbacks(timeoutTask)
            startActivity(Intent(this@MainActivity, DownloadingSoftwareActivity::class.java))
        }

        val negativeAction = DialogInterface.OnClickListener { dialog, which ->
            handler.removeCallbacks(timeoutTask)
            sendMessage(BluetoothMessage.FIRMWARE_UPDATE_CANCEL)
        }

        // A question still open is replaced, with its timeout. The new timeout is posted before
        // the dialog is built; the dialog field is set long before the 4-minute delay runs out.
        handler.removeCallbacksAndMessages(null)
        firmwareUpdateDialog?.dismiss()
        handler.postDelayed(timeoutTask, userDecisionMakingTimeout)

        firmwareUpdateDialog = AlertFactory.createNewFirmwareAvailableDialog(
            this@MainActivity,
            positiveAction, negativeAction
        )
        firmwareUpdateDialog?.show()
    }

    /**
     * Every message carries replyTo = messenger, so the service's answers come back to
     * IncomingHandler.
     */
    fun sendMessage(what: BluetoothMessage) {
        val msg = Message.obtain()
        msg.what = what.code
        msg.replyTo = messenger
        bleService?.send(msg)
    }

    /**
     * Each resume binds the service, refetches the account and starts the therapy upload; onPause
     * undoes all three.
     */
    override fun onResume() {
        super.onResume()
        doBindService()
        updateUserData()
        therapyDataManager.startUpload()
    }

    override fun onPause() {
        super.onPause()
        doUnbindService()
        versionController.cleanUp()
        therapyDataManager.stopUpload()
    }

    /**
     * Unhooks the consent callback so the controller no longer calls into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        consentStorageController.consentVersionChecker = null
        firmwareUpgradeQueue.dispose()
        // The firmware question and its timeout end with the activity.
        handler.removeCallbacksAndMessages(null)
        firmwareUpdateDialog?.dismiss()
    }

    /**
     * The request runs on the IO scheduler and the result is handled on the main thread, because
     * the success path touches views.
     */
    private fun updateUserData() {
        disposable = profileApi.getAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> handleGetAccountData_success(response) },
                        { error -> handleGetAccountData_failure(error) }
                )
    }

    private fun handleGetAccountData_failure(error: Throwable) {
        Logger.e(MainActivity::class.java.simpleName, error.message)
    }

    private fun handleGetAccountData_success(response: Response<AccountDataResponseDto>) {
        // Only HTTP 200 counts; any other status code leaves the model and the checks untouched.
        if (response.code() == 200) {
            model.accountData = response.body()
            storageManager.saveModel(model)

            // Re-creates the profile fragment only if that tab is selected, so it shows the fresh
            // account.
            if (findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId == R.id.action_profile) {
                openProfileFragment()
            }

            checkTimeZone()
            checkSensorDevice()
            consentStorageController.probeForNewConsent()
        }
    }

    /**
     * Any mismatch clears the unpairing data: account "A" against stored "B", or one side null.
     * Two nulls count as equal and keep it.
     */
    private fun checkSensorDevice() {
        val userSensorSerialNumber = model.accountData?.serialNumber
        val storedSensorSerialNumber = storageManager.loadBluetoothData().pairedDeviceSerialNumber
        if (userSensorSerialNumber != storedSensorSerialNumber) {
            storageManager.clearUnpairingData()
        }
    }

    /**
     * For example, device zone Europe/Berlin against an account holding UTC, or no zone at all,
     * sends an update; equal ids send nothing.
     */
    private fun checkTimeZone() {
        val currentTimeZone = TimeZone.getDefault().id
        if (model.accountData?.timezone != currentTimeZone) {
            updateTimeZone(currentTimeZone)
        }
    }

    private fun updateTimeZone(timezone: String) {
        // Only timezone is set; every other field stays at the DTO's defaults.
        val request = UpdateAccountRequestDto()
        request.timezone = timezone
        disposable = updateAccountApi.updateAccount(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> handleUpdateTimeZone_success(response) },
                        { error -> handleUpdateTimeZone_failure(error) }
                )
    }

    private fun handleUpdateTimeZone_failure(error: Throwable) {
        Logger.e(MainActivity::class.java.simpleName, "Timezone update: " + error.message)
    }

    /**
     * A 200 replaces the in-memory account with the one the server returns.
     */
    private fun handleUpdateTimeZone_success(response: Response<AccountDataResponseDto>) {
        if (response.code() == 200) {
            model.accountData = response.body()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the key that onCreate reads back.
        outState.putInt(currentFragmentId, findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId)
    }

    val currentFragmentId = "current.fragment"

    private fun addNavigationListener(it: MenuItem): Boolean {
        openFragmentForMenuItemId(it.itemId)
        return true
    }

    /**
     * Menu ids not listed here are ignored.
     */
    private fun openFragmentForMenuItemId(itemId: Int) {
        when (itemId) {
            R.id.action_night -> openNightFragment()
            R.id.action_profile -> openProfileFragment()
            R.id.action_week -> openWeekFragment()
        }
    }

    private fun openDataSynchronizationActivity() {
        startActivity(Intent(this, DataSynchronizationActivity::class.java))
    }

    /**
     * Replaces whatever fragment the container holds; commit() runs the transaction
     * asynchronously.
     */
    fun switchFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragmentView, fragment)
        fragmentTransaction.commit()
    }

    fun openProfileFragment() {
        switchFragment(ProfileFragment.create())
    }

    fun openNightFragment() {
        switchFragment(NightFragment.create())
    }

    fun openWeekFragment() {
        switchFragment(WeekFragment.create())
    }

    /**
     * Built at construction, so it exists before the first sendMessage call.
     */
    private val messenger = Messenger(IncomingHandler())

    /**
     * The no-argument Handler uses the looper of the thread that constructs it, here the one
     * creating the activity.
     */
    inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // Logs each received message by its BluetoothMessage name.
            Logger.i(Tag, "Received Message " + BluetoothMessage.fromInt(msg.what))
            when (msg.what) {
                BluetoothMessage.SYNCHRONIZATION_STARTED.code -> {
                    Logger.i(Tag, "Synchronization start: " + msg.arg1)
                    ProgressController.notifyAboutSynchronizationStart()
                }

                BluetoothMessage.SYNCHRONIZATION_IN_PROGRESS.code -> {
                    Logger.i(Tag, "Synchronization progress: " + msg.arg1)
                    ProgressController.updateProgress(msg.arg1)
                }

                BluetoothMessage.SYNCHRONIZED_PATIENT_RUN.code -> {
                    Logger.i(Tag, "Synchronization completed: " + msg.arg1)
                    ProgressController.notifyAboutSynchronizationCompleted()
                }

                // Each detection asks again, replacing any question still open.
                BluetoothMessage.NEW_FIRMWARE_DETECTED.code -> {
                    Logger.i(Tag, "Sensor device has old firmware: " + msg.arg1)
                    onFirmwareUpgradeNeeded()
                }

                BluetoothMessage.SYNCHRONIZATION_FAILED_TIMEOUT.code -> {
                    Logger.i(Tag, "Synchronization timeout: " + msg.arg1)
                    ProgressController.notifyAboutTimeout()
                }

                BluetoothMessage.BLUETOOTH_OFF.code -> {
                    // When Bluetooth turns off, the firmware question is closed with its timeout,
                    // since the update cannot go ahead.
                    handler.removeCallbacksAndMessages(null)
                    firmwareUpdateDialog?.dismiss()
                }

                else -> super.handleMessage(msg)
            }
        }
    }
}
