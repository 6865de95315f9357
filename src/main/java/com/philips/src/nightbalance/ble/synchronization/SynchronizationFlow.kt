/*
 * Runs one data synchronization with a bonded device as a chain of command steps, where each
 * step's completion callback starts the next. The chain reconnects, opens a session, reads the
 * device clock to derive a time offset, then fetches settings, patient runs from the next stored
 * record id, their run logs and storage diagnostics, and saves them through TherapyDataManager.
 * Device identification then picks either a battery check or a session stop. Incoming
 * characteristic bytes are assembled by a shared ResponsesCollector, and each complete response
 * with status none goes to whichever step is current. A 15-second timer, restarted by each new
 * step and each fragment, ends a stalled run with TIMEOUT or, after repeated timeouts,
 * RETRY_FAILED.
 */
package com.philips.src.nightbalance.ble.synchronization

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.Context

import com.google.gson.Gson
import com.philips.src.nightbalance.ble.BluetoothFlow
import com.philips.src.nightbalance.ble.Command
import com.philips.src.nightbalance.ble.CommandsGenerator
import com.philips.src.nightbalance.ble.LunoaGatt
import com.philips.src.nightbalance.ble.ResponsePacket
import com.philips.src.nightbalance.ble.ResponseParser
import com.philips.src.nightbalance.ble.ResponseStatus
import com.philips.src.nightbalance.ble.ResponsesCollector
import com.philips.src.nightbalance.ble.SynchronizationPackage
import com.philips.src.nightbalance.ble.TherapyDataManager
import com.philips.src.nightbalance.ble.toByteArray
import com.philips.src.nightbalance.ble.toUbyteArray
import com.philips.src.nightbalance.ble.pairing.ConnectAndDiscoverCharacteristicStep
import com.philips.src.nightbalance.ble.pairing.PairingStep
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.storage.BluetoothData
import com.philips.src.nightbalance.storage.SecureStorageManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

import unsigned.toUint

/**
 * Callers construct it and call startDataSynchronization once; after a successful connection it
 * becomes the gatt observer and receives the BluetoothFlow callbacks below.
 */
class SynchronizationFlow(
    private val context: Context,
    private val secureStorageManager: SecureStorageManager,
    private val therapyDataManager: TherapyDataManager,
    private val progressReceiver: ProgressReceiver
) : BluetoothFlow() {

    private val Tag = SynchronizationFlow::class.java.simpleName

    private val RetryLimit = 3
    /**
     * Seconds of silence allowed after a step starts or a fragment arrives before retry() runs.
     */
    private val TimeoutIntervalSeconds = 15L

    /**
     * Accumulates fragments for the whole connection; only the newest complete response is acted
     * on.
     */
    private val responsesCollector = ResponsesCollector()

    /**
     * Set only after the connection step succeeds; while null, the step methods skip starting
     * their command but still report progress.
     */
    var lunoaGatt: LunoaGatt? = null

    private var timeoutSubscription: Disposable? = null

    /**
     * Invoked only from finishSynchronization.
     */
    private var synchronizationFinished: ((BluetoothFlowResult) -> Unit)? = null

    /**
     * True from startDataSynchronization until finishSynchronization; a disconnect outside that
     * window is ignored. cancel does not reset it.
     */
    private var isStarted: Boolean = false

    // Every newly set step restarts the response timeout.
    private var synchronizationStep: SynchronizationStep? by Delegates.observable<SynchronizationStep?>(null) { _, _, newValue ->
        if (newValue != null) {
            // A null assignment schedules nothing, which is why finishSynchronization disables the
            // timer itself.
            scheduleTimeout()
        }
    }

    /**
     * Held so a new start or cancel can stop a connection attempt still pending; cleared when the
     * attempt reports back.
     */
    private var connectingStep: PairingStep? = null

    /**
     * Gathers settings, runs, run logs and diagnostics across steps; created once per flow and
     * never replaced.
     */
    private var synchronizationPackageCollector = SynchronizationPackageCollector()

    /**
     * Host clock minus device clock in seconds, set in dateTimeReceived; stays 0 until that step
     * runs.
     */
    private var dateTimeOffset = 0.toUint()

    /**
     * Detaches the observer before closing, stops the response timer and does not call
     * finishSynchronization, so onFinished is not invoked on cancel.
     */
    override fun cancel() {
        Logger.i(Tag, "Canceling Synchronization Flow")
        connectingStep?.cancel()
        disableTimeout()
        lunoaGatt?.let {
            it.observer = null
            it.disconnectAndClose()
        }
    }

    override fun onConnectionStateChanged(gatt: BluetoothGatt?, status: Int, newState: Int) {
        // Only disconnection is handled; other states and the status code are ignored.
        when (newState) {
            BluetoothProfile.STATE_DISCONNECTED -> {
                if (isStarted) {
                    Logger.d(Tag, "Received STATE_DISCONNECTED while synchronizing. Aborting synchronization")
                    finishSynchronization(BluetoothFlowResult.DISCONNECTED)
                }
            }
        }
    }

    override fun characteristicValueUpdated(value: ByteArray) {
        // Restarted on every fragment, not only on complete responses, so a long multi-packet
        // reply only times out after 15 seconds with no data at all.
        scheduleTimeout()

        if (responsesCollector.appendCheckingCompletePayload(value, progressReceiver) && responsesCollector.responses.isNotEmpty()) {

            val lastResponse = responsesCollector.responses.last()

            Logger.d(Tag, "Received response packet: $lastResponse")

            // Only status none advances the flow; any other status is logged and the timer just
            // restarted keeps running, so without further data the run ends through retry().
            if (lastResponse.status == ResponseStatus.none) {
                // Stopped before the callback so the gap until the next step is set is not timed;
                // the next assignment to synchronizationStep starts a fresh timer.
                disableTimeout()
                synchronizationStep?.onResponsePacketReceived(lastResponse)
            } else {
                Logger.d(Tag, "Response status is ${lastResponse.status} != none")
            }

        }

    }

    /**
     * The callback is stored and isStarted set before the device lookup, so with no stored address
     * or no matching bonded device only an error is logged, onFinished is never called and
     * isStarted stays true.
     */
    fun startDataSynchronization(onFinished: (BluetoothFlowResult) -> Unit) {
        Logger.d(Tag, "---SYNCHRONIZATION START---")
        synchronizationFinished = onFinished

        isStarted = true

        // The stored MAC address is matched against the OS bonded device list only; no scan is
        // made.
        secureStorageManager.loadBluetoothData().macAddress?.let {
            BluetoothAdapter.getDefaultAdapter().bondedDevices.firstOrNull { device -> device.address == it }
        }?.let {

            connectingStep?.cancel() // cancel previous attempt before reconnection.

            // Its callback delivers the result and, on success, the gatt wrapper to connectedGatt.
            val connectionStep = ConnectAndDiscoverCharacteristicStep(secureStorageManager = secureStorageManager,
                autoConnect = true,
                context = context,
                bluetoothDevice = it,
                negotiateMtu = true,
                onFinished = { bluetoothFlowResult: BluetoothFlowResult, gatt: LunoaGatt? ->
                    connectedGatt(bluetoothFlowResult, gatt)
                })
            connectionStep.start()
            connectingStep = connectionStep
        } ?: Logger.e(Tag, "There is no bonded Lunoa device in OS")


    }

    private fun connectedGatt(result: BluetoothFlowResult, lunoaGatt: LunoaGatt?) {
        connectingStep = null
        // Any result other than SUCCESS, or a null gatt, ends the run with that result without
        // sending a command.
        if (result == BluetoothFlowResult.SUCCESS && lunoaGatt != null) {
            Logger.d(Tag, "---SYNCHRONIZATION--- GATT connected")
            // From here on, characteristic updates and connection state changes are routed to this
            // flow.
            lunoaGatt.observer = this
            this.lunoaGatt = lunoaGatt
            // Blocks the calling thread for 200 ms before the first command.
            Thread.sleep(200)
            // The lambda ignores the response packet and moves on to sessionStarted.
            val startSessionStep = ParametrizedCommandStep(
                Command.startSession,
                CommandsGenerator.startSessionParametersArray(),
                lunoaGatt,
                { sessionStarted() }
            )
            startSessionStep.start()
            synchronizationStep = startSessionStep
        } else {
            finishSynchronization(result)
        }
    }

    private fun sessionStarted() {
        Logger.d(Tag, "---SYNCHRONIZATION--- Session started")
        // Reported once the device has answered the session command, not when the connection came
        // up.
        progressReceiver.synchronizationStarted()
        lunoaGatt?.let { lunoaGatt ->
            val getDateTimeStep = NonParametrizedCommandStep(
                Command.getDateTime,
                lunoaGatt,
                ::dateTimeReceived
            )
            getDateTimeStep.start()
            synchronizationStep = getDateTimeStep
        }
        progressReceiver.nextStepStarted(5)
    }

    private fun dateTimeReceived(getDateTimeResponse: ResponsePacket) {
        Logger.d(Tag, "---SYNCHRONIZATION--- Date&time received")

        val deviceDateTimeInSeconds = ResponseParser().parseDateTimeOffset(getDateTimeResponse)

        val currentDateTimeInSeconds = (Date().time / 1000).toUint()

        // Example: host time 1,000,100 s and device time 1,000,000 s give an offset of 100, which
        // is later passed to the parsers for runs and run logs.
        dateTimeOffset = currentDateTimeInSeconds - deviceDateTimeInSeconds

        Logger.i(Tag, "Date time offset: $dateTimeOffset")

        lunoaGatt?.let { lunoaGatt ->
            val getSettingsStep = NonParametrizedCommandStep(
                Command.getSettings,
                lunoaGatt,
                ::getSettingsReceived
            )
            getSettingsStep.start()
            synchronizationStep = getSettingsStep
        }
        progressReceiver.nextStepStarted(5)
    }

    private fun getSettingsReceived(responsePacket: ResponsePacket) {
        Logger.d(Tag, "---SYNCHRONIZATION--- Settings received")
        synchronizationPackageCollector.addSettings(responsePacket)
        progressReceiver.nextStepStarted(20)

        // Resumes from the next record id kept in storage, converted to a Short and sent as the
        // command's byte parameter.
        secureStorageManager.getTherapyDataInfo().nextRecordToReceive.toShort().let { nextRunId ->
            Logger.i(Tag, "REQUESTING RUN ID: $nextRunId")
            lunoaGatt?.let { lunoaGatt ->
                val patientRunStep = ParametrizedCommandStep(
                    Command.getPatientRun,
                    nextRunId.toByteArray().toUbyteArray(),
                    lunoaGatt,
                    ::getPatientRunReceived
                )
                patientRunStep.start()
                synchronizationStep = patientRunStep
            }
        }
    }

    private fun getPatientRunReceived(responsePacket: ResponsePacket) {
        // Uses the offset from dateTimeReceived, which runs earlier in the chain.
        val sleepData = ResponseParser().parseSleepData(responsePacket, dateTimeOffset)

        // An empty result skips run logs, diagnostics and saving, and goes straight to device
        // identification.
        if (sleepData.isNotEmpty()) {
            synchronizationPackageCollector.addPatientRuns(sleepData)

            // The same Short ids key the run log responses, and their count is reported to the
            // progress receiver.
            val receivedRunIds = sleepData.map { it.runId.toShort() }

            Logger.d(Tag, "---SYNCHRONIZATION--- Received ${sleepData.size} patient runs with IDs: $receivedRunIds")

            progressReceiver.nextStepStarted(50, receivedRunIds.size)

            lunoaGatt?.let { lunoaGatt ->
                val runLogRequestsStep = GetPatientRunLogStep(
                    runIds = receivedRunIds,
                    lunoaGatt = lunoaGatt,
                    progressReceiver = progressReceiver,
                    completion = ::getPatientRunLogReceived
                )
                runLogRequestsStep.start()
                synchronizationStep = runLogRequestsStep
            }
        } else {

            Logger.d(Tag, "---SYNCHRONIZATION--- No patient runs received. Skipping synchronization.")

            getDataIdentification()
        }
    }

    private fun getDataIdentification() {
        Logger.d(Tag, "---SYNCHRONIZATION--- Getting software version and checking if firmware upgrade is needed")

        // Reached on both paths: after saving, or directly when no runs came back.
        progressReceiver.nextStepStarted(20)

        lunoaGatt?.let { lunoaGatt ->
            val getDeviceIdentificationStep = GetDeviceIdentificationStep(
                context = context,
                lunoaGatt = lunoaGatt,
                secureStorageManager = secureStorageManager,
                startFirmwareUploadHandler = { _ -> getBatteryLevelStatus() },
                firmwareUploadNotNeededHandler = { firmwareUpgradeNotNeeded() }
            )
            getDeviceIdentificationStep.start()
            synchronizationStep = getDeviceIdentificationStep
        }
    }

    private fun getBatteryLevelStatus() {
        Logger.d(Tag, "---SYNCHRONIZATION--- Getting battery level, checking if status is ok for firmware upgrade")
        progressReceiver.nextStepStarted(0)
        lunoaGatt?.let { lunoaGatt ->
            val getBatteryLevelStatusStep = GetBatteryLevelStatus(
                lunoaGatt = lunoaGatt,
                batteryLevelOk = { _ -> batteryIsOk() },
                batteryLevelTooLow = { _ -> batteryIsTooLow() }
            )
            getBatteryLevelStatusStep.start()
            synchronizationStep = getBatteryLevelStatusStep
        }
    }

    /**
     * Stops neither the session nor the run: the gatt stays connected, isStarted stays true and
     * onFinished is not invoked on this path.
     */
    private fun batteryIsOk() {
        progressReceiver.firmwareUpgradeAvailable()
        progressReceiver.synchronizationFinished()
    }

    /**
     * A low battery is handled like no upgrade being needed: the session is stopped and the run
     * ends with SUCCESS.
     */
    private fun batteryIsTooLow() {
        firmwareUpgradeNotNeeded()
    }

    private fun firmwareUpgradeNotNeeded() {
        lunoaGatt?.let { lunoaGatt ->
            val stopSessionStep = NonParametrizedCommandStep(
                Command.stopSession,
                lunoaGatt,
                { sessionStopped() }
            )
            stopSessionStep.start()
            synchronizationStep = stopSessionStep
        }
    }

    private fun getPatientRunLogReceived(responses: Map<Short, ResponsePacket>) {

        Logger.d(Tag, "---SYNCHRONIZATION--- Run logs received. Adjusting time...")

        // The offset is passed together with all run log responses.
        val runLogsWithAdjustedTime = ResponseParser().parseRunLog(responses, dateTimeOffset)

        synchronizationPackageCollector.addRunLogs(runLogsWithAdjustedTime)

        progressReceiver.nextStepStarted(10)

        lunoaGatt?.let { lunoaGatt ->
            val getDiagnoseStorageStep = NonParametrizedCommandStep(
                Command.getDiagnoseStorage,
                lunoaGatt,
                ::getDiagnoseStorageReceived
            )
            getDiagnoseStorageStep.start()
            synchronizationStep = getDiagnoseStorageStep
        }
    }

    private fun getDiagnoseStorageReceived(responsePacket: ResponsePacket) {
        Logger.d(Tag, "---SYNCHRONIZATION--- Diagnose storage received. Finishing synchronization")
        synchronizationPackageCollector.addDiagnoseStorage(responsePacket)
        progressReceiver.nextStepStarted(10)
        // Saving happens before device identification, so the data is already stored if a later
        // timeout or disconnect ends the run.
        saveSynchronizationData()
        getDataIdentification()
    }

    private fun saveSynchronizationData() {
        Logger.d(Tag, "Saving sync data if any...")
        // lastRunStart stays null when no runs were collected, and that null is still written back
        // over the stored value.
        secureStorageManager.loadBluetoothData().let {
            var lastRunStart: Date? = null

            if (synchronizationPackageCollector.containsAnyPatientRun()) {

                val synchronizationPackage = synchronizationPackageCollector.createSynchronizationPackage(it)
                Logger.i(Tag, "Saving synchronization package: ${Gson().toJson(synchronizationPackage)}")

                therapyDataManager.save(synchronizationPackage)
                lastRunStart = getLastSessionStartDate(synchronizationPackage)

            }

            saveLastSynchronizationInformation(lastRunStart, it)
        }
    }

    private fun sessionStopped() {
        Logger.d(Tag, "---SYNCHRONIZATION--- Session ended")
        retryCounter = 0
        finishSynchronization(BluetoothFlowResult.SUCCESS)
    }

    /**
     * Single exit for disconnect, failure, timeout and success. Clearing isStarted makes a later
     * STATE_DISCONNECTED a no-op. The caller's callback runs before the progress receiver is told,
     * and only TIMEOUT maps to synchronizationTimeout; RETRY_FAILED, DISCONNECTED and SUCCESS all
     * map to synchronizationFinished.
     */
    private fun finishSynchronization(result: BluetoothFlowResult) {
        lunoaGatt?.disconnectAndClose()
        isStarted = false
        synchronizationStep = null
        disableTimeout()
        synchronizationFinished?.invoke(result)
        if (result == BluetoothFlowResult.TIMEOUT) {
            progressReceiver.synchronizationTimeout()
        } else {
            progressReceiver.synchronizationFinished()
        }
    }

    /**
     * Latest run start: runs are sorted ascending by start, the last is taken, and seconds are
     * multiplied by 1000. Starts 1000, 3000 and 2000 give Date(3,000,000). last() throws on an
     * empty list; the only caller reaches it after containsAnyPatientRun().
     */
    private fun getLastSessionStartDate(synchronizationPackage: SynchronizationPackage): Date {
        return synchronizationPackage.patientRuns.sortedBy { it.start.toInt() }.last().start.toLong().let {
            Date(it * 1000)
        }
    }

    /**
     * Does nothing when no timer was ever scheduled.
     */
    private fun disableTimeout() = timeoutSubscription?.dispose()

    /**
     * Also called from characteristicValueUpdated and the step setter; the previous timer is
     * always disposed first, so at most one is pending.
     */
    fun scheduleTimeout() {
        disableTimeout()
        // interval would tick every 15 seconds, but retry() disposes the subscription on its first
        // tick, so each schedule fires once. The tick arrives on the main thread, so retry() and
        // finishSynchronization run there.
        timeoutSubscription = Observable.interval(TimeoutIntervalSeconds, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { retry() }
    }

    /**
     * Ends the run with TIMEOUT rather than resending anything. With RetryLimit 3, timeouts one to
     * four in a row give TIMEOUT with the counter at 1..4, and the fifth gives RETRY_FAILED and
     * resets the counter to 0. A successful synchronization also resets it.
     */
    private fun retry() {
        disableTimeout()
        if (retryCounter > RetryLimit) {
            Logger.d(Tag, "---SYNCHRONIZATION---  Retrying failed")
            retryCounter = 0
            finishSynchronization(BluetoothFlowResult.RETRY_FAILED)
            return
        }
        retryCounter += 1
        Logger.d(Tag, "---SYNCHRONIZATION---  Retrying ($retryCounter)...")
        finishSynchronization(BluetoothFlowResult.TIMEOUT)
    }

    /**
     * The loaded BluetoothData is changed in place and written back whole, so its other fields
     * keep the values just loaded.
     */
    private fun saveLastSynchronizationInformation(
        lastRunStart: Date?,
        bluetoothData: BluetoothData
    ) {
        bluetoothData.lastRunStart = lastRunStart

        secureStorageManager.saveBluetoothData(bluetoothData)

    }

    private companion object {
        /**
         * Kept in the companion object, so the count is shared by every instance and survives
         * between runs. It is reset when RETRY_FAILED is reported and on success.
         */
        var retryCounter = 0
    }
}
