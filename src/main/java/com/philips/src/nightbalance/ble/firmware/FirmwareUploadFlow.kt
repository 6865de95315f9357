/*
 * Drives a firmware upgrade of a bonded sensor device over GATT as a chain of command steps, where
 * each step's response callback starts the next one. The chain connects first if no GATT is held,
 * using the MAC in secure storage to find the bonded device. It then starts a session, reads
 * device identification, sends an upload-start command with a payload built on the IO scheduler,
 * streams the raw firmware in blocks, finishes the upload and stops the session. Afterwards it
 * disconnects, reconnects after a delay and reads identification again to verify the installation.
 * As GATT observer, characteristicValueUpdated hands each complete response packet to the single
 * step held in firmwareUpdateStep, and outcomes go to progressReceiver and firmwareUpgradeQueue.
 */
package com.philips.src.nightbalance.ble.firmware

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.philips.src.nightbalance.ble.BluetoothFlow
import com.philips.src.nightbalance.ble.Command
import com.philips.src.nightbalance.ble.CommandsGenerator
import com.philips.src.nightbalance.ble.LunoaGatt
import com.philips.src.nightbalance.ble.ResponsePacket
import com.philips.src.nightbalance.ble.ResponseStatus
import com.philips.src.nightbalance.ble.ResponsesCollector
import com.philips.src.nightbalance.ble.pairing.ConnectAndDiscoverCharacteristicStep
import com.philips.src.nightbalance.ble.pairing.PairingStep
import com.philips.src.nightbalance.ble.synchronization.BluetoothFlowResult
import com.philips.src.nightbalance.ble.synchronization.GetDeviceIdentificationStep
import com.philips.src.nightbalance.ble.synchronization.NonParametrizedCommandStep
import com.philips.src.nightbalance.ble.synchronization.ParametrizedCommandStep
import com.philips.src.nightbalance.ble.synchronization.ProgressReceiver
import com.philips.src.nightbalance.ble.synchronization.SynchronizationStep
import com.philips.src.nightbalance.common.FileUtils
import com.philips.src.nightbalance.dashboard.FirmwareProgressController
import com.philips.src.nightbalance.dto.FirmwareUpgradeInfoDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.storage.FirmwareUpgradeQueue
import com.philips.src.nightbalance.storage.SecureStorageManager

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import unsigned.Ubyte

/**
 * A null lunoaGatt means no connection is held yet, and startFirmwareUpgrade then connects before
 * uploading.
 */
class FirmwareUploadFlow(
    private val context: Context,
    private val firmwareUpgradeQueue: FirmwareUpgradeQueue,
    private val secureStorageManager: SecureStorageManager,
    val progressReceiver: ProgressReceiver,
    private var lunoaGatt: LunoaGatt?
) : BluetoothFlow() {

    /**
     * Kept so that a new connection attempt cancels the previous one first, and so cancel() can
     * stop it.
     */
    private var connectingStep: PairingStep? = null
    /**
     * The one step that receives complete response packets; each stage replaces it before calling
     * start().
     */
    private var firmwareUpdateStep: SynchronizationStep? = null
    /**
     * Set in startFirmwareUpgrade and cleared by sessionStopped or by a disconnection; while
     * false, the block loop stops and disconnections are ignored.
     */
    private var isStarted = false
    private val Tag = FirmwareUploadFlow::class.java.simpleName
    /**
     * The firmware file is read when the flow is constructed, not when the upgrade starts.
     */
    private val firmware: Array<Ubyte> = FileUtils.loadRawFile(context)
    /**
     * Blocks are taken from the front of this list, so it shrinks to empty as the upload proceeds.
     */
    private var firmwarePackage = firmware.toMutableList()
    /**
     * Captured before any block is removed, so it keeps the original length that the progress
     * percentage is measured against.
     */
    private val firmwarePackageSize = firmwarePackage.size
    /**
     * Collects notification fragments until a full response packet is assembled.
     */
    private val responsesCollector = ResponsesCollector()
    private var firmwareUploadFinishedEvent: ((BluetoothFlowResult) -> Unit)? = null
    // Period of time between disconnecting with device and scheduling reconnection
    private val scheduleReconnectAfterPeriod: Long = 15000
    // Time for which we want to try to connect with device after reconnection
    private val timeForReconnectionTimeout: Long = 240000
    /**
     * Bound to the main looper, so the delayed reconnect runs on the main thread; cancel() clears
     * every pending callback on it.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Upper bound for one firmware block. requestedMtu (250) minus this bound (60) serves as both
     * the MTU allowance and the lower bound of the block size.
     */
    private val maxPeripheralWriteLimit = 180 + 10
    /**
     * Holds this default until startDataUpload recomputes it from the negotiated MTU.
     */
    private var payloadSize = maxPeripheralWriteLimit
    private var timeoutSubscription: Disposable? = null
    private val TimeoutIntervalSeconds : Long = 15

    /**
     * The callback is invoked only with FIRMWARE_UPLOADED, from sessionStopped. Failures reach the
     * app through progressReceiver and the queue, not through this callback.
     */
    fun startFirmwareUpgrade(onFinished: (BluetoothFlowResult) -> Unit) {
        Logger.d(Tag, "---FIRMWARE UPGRADE START---")
        firmwareUploadFinishedEvent = onFinished
        isStarted = true

        // With no stored MAC or no matching bonded device, no connection is attempted and the
        // upgrade fails as a failed reconnection.
        if (lunoaGatt == null) {
            Logger.d(Tag, "---FIRMWARE UPGRADE--- No connection detected...")

            val macAddress = secureStorageManager.loadBluetoothData().macAddress
            var lunoaDevice: BluetoothDevice? = null

            if (macAddress != null) {
                lunoaDevice =
                    BluetoothAdapter.getDefaultAdapter().bondedDevices.firstOrNull { it.address == macAddress }
            }

            // let returns Unit, which is not null, so the elvis branch runs only when no bonded
            // device matched.
            lunoaDevice?.let { device ->
                Logger.d(Tag, "---FIRMWARE UPGRADE--- Reconnecting...")
                connectingStep?.cancel()
                val connectingStep = ConnectAndDiscoverCharacteristicStep(
                    secureStorageManager,
                    true,
                    context,
                    device,
                    true,
                    onFinished = { connectionResult, gatt ->
                        reconnectedAfterConnectionFailure(connectionResult, gatt)
                    })

                connectingStep.start()
                // Stored after start() so that cancel() and later attempts can stop this
                // connection.
                this.connectingStep = connectingStep
            } ?: reconnectedAfterConnectionFailure(BluetoothFlowResult.NOT_BONDED, null)
        } else {
            Logger.d(Tag, "---FIRMWARE UPGRADE--- Connection already established. Firmware upload is starting.")
            checkFirmwareVersionAndStartUpload()
        }
    }

    /**
     * Handles both a finished reconnect and the NOT_BONDED case. On SUCCESS it adopts the new GATT
     * and opens a session whose response leads to recheckFirmwareVersion. The session starts only
     * while the stored MAC still matches a bonded device. Any other result reports a failure and
     * queues an info record.
     */
    private fun reconnectedAfterConnectionFailure(result: BluetoothFlowResult, gatt: LunoaGatt?) {
        if (result == BluetoothFlowResult.SUCCESS) {
            Logger.d(Tag, "---FIRMWARE UPGRADE--- Reconnected with success...")
            this.lunoaGatt = gatt
            // The observer must be set before commands are sent, because responses arrive only
            // through characteristicValueUpdated.
            lunoaGatt?.observer = this

            val macAddress = secureStorageManager.loadBluetoothData().macAddress
            var lunoaDevice: BluetoothDevice? = null

            if (macAddress != null) {
                lunoaDevice =
                    BluetoothAdapter.getDefaultAdapter().bondedDevices.firstOrNull { it.address == macAddress }
            }

            lunoaDevice?.let {
                Logger.d(Tag, "---FIRMWARE UPGRADE--- Starting session")
                lunoaGatt?.let { gatt ->
                    firmwareUpdateStep = ParametrizedCommandStep(
                        Command.startSession,
                        CommandsGenerator.startSessionParametersArray(),
                        gatt,
                        onResponseReceived = { _ ->
                            recheckFirmwareVersion()
                        })
                    firmwareUpdateStep!!.start()
                }
            }
        } else {
            progressReceiver.firmwareUpgradeFailed()
            constructFirmwareInfoPacket(success = false, error = "Failed at reconnecting after connection failure")?.let { info ->
                firmwareUpgradeQueue.enqueue(firmwareUpdate = info)
            }
        }
    }

    /**
     * Taken when a GATT already exists. It skips the session start that the reconnect path sends
     * and goes straight to the identification check.
     */
    private fun checkFirmwareVersionAndStartUpload() {
        lunoaGatt?.observer = this
        val macAddress = secureStorageManager.loadBluetoothData().macAddress
        var lunoaDevice: BluetoothDevice? = null

        if (macAddress != null) {
            lunoaDevice =
                BluetoothAdapter.getDefaultAdapter().bondedDevices.firstOrNull { it.address == macAddress }
        }

        // No bonded device with the stored MAC fails the upgrade as a failed reconnection.
        if (lunoaDevice != null) {
            recheckFirmwareVersion()
        } else {
            reconnectedAfterConnectionFailure(BluetoothFlowResult.NOT_BONDED, null)
        }
    }

    /**
     * GetDeviceIdentificationStep chooses one handler. If an upload is needed, the payload is
     * built and sent. If not, the flow goes straight to the same success reporting used after
     * verification.
     */
    private fun recheckFirmwareVersion() {
        Logger.d(Tag, "---FIRMWARE UPGRADE--- Re-checking firmware version")
        progressReceiver.firmwareUpgradeEstablishedConnection()
        lunoaGatt?.let { gatt ->
            firmwareUpdateStep = GetDeviceIdentificationStep(
                context,
                gatt,
                secureStorageManager,
                startFirmwareUploadHandler = { createPayload() },
                firmwareUploadNotNeededHandler = { firmwareUpgradeSuccess() })
            firmwareUpdateStep!!.start()
        }
    }

    private fun createPayload() {
        // The payload is built on the IO scheduler and delivered on the main thread, where the
        // step chain and the handler run.
        Single.fromCallable {
            FileUtils.createFirmwareUploadPayload(firmware)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { payload ->
            startDataUpload(payload)
        }
    }

    private fun startDataUpload(payload: Array<Ubyte>) {
        lunoaGatt?.let { gatt ->
            Logger.d(Tag, "--FIRMWARE UPGRADE--- Setting payload chunk size")
            // Subtracts the same allowance that the clamps use as the floor. If the negotiated MTU
            // equals requestedMtu, the result is exactly maxPeripheralWriteLimit. A lower MTU
            // shrinks the block by the same amount.
            payloadSize = gatt.negotiatedMtu - (LunoaGatt.requestedMtu - maxPeripheralWriteLimit)
            // Keeps the block size at or above the allowance when the negotiated MTU is small.
            if (payloadSize < (LunoaGatt.requestedMtu - maxPeripheralWriteLimit)) {
                payloadSize = LunoaGatt.requestedMtu - maxPeripheralWriteLimit
            }
            // Keeps the block size at or below maxPeripheralWriteLimit when the negotiated MTU is
            // larger than requested.
            if (payloadSize > maxPeripheralWriteLimit) {
                payloadSize = maxPeripheralWriteLimit
            }
            Logger.d(Tag, "--FIRMWARE UPGRADE--- Payload size is $payloadSize")
        }

        Logger.d(Tag, "---FIRMWARE UPGRADE--- Start firmware upload step")
        lunoaGatt?.let { gatt ->

            progressReceiver.firmwareUploadStarted(0)

            // The built payload goes only with this start command; the blocks that follow come
            // from the raw firmware list instead.
            firmwareUpdateStep = ParametrizedCommandStep(
                Command.startFirmwareUpload, payload, gatt,
                onResponseReceived = { response ->
                    firmwareUploadStartedResponseReceived(response)
                })
            firmwareUpdateStep!!.start()
        }
    }

    /**
     * Runs on the start command's response and again on every block's response, without inspecting
     * the response. With 400 bytes left and payloadSize 190, the blocks sent are 190, 190 and 20.
     * The next call then takes an empty block and moves on to the finish command.
     */
    private fun firmwareUploadStartedResponseReceived(response: ResponsePacket) {
        Logger.d(Tag, "---FIRMWARE UPGRADE--- Firmware update started response received: $response")
        val block = firmwarePackage.take(payloadSize)
        // Blocks are removed before the empty check, so each response sends the next unsent bytes.
        firmwarePackage = firmwarePackage.subList(block.size, firmwarePackage.size)
        if (block.isEmpty()) {
            Logger.d(Tag, "---FIRMWARE UPGRADE--- Firmware was sent")
            finishFirmwareUploadStep()
        } else {
            // After a disconnection clears isStarted, the loop stops here without starting another
            // step.
            if (isStarted) {
                lunoaGatt?.let { gatt ->
                    Logger.d(
                        Tag,
                        "---FIRMWARE UPGRADE--- Sending firmware block of size ${block.size}, remaining = ${firmwarePackage.size}"
                    )
                    // Percentage of bytes already taken; for a 1000-byte firmware with 620 bytes
                    // left, (1000 - 620) / 1000 * 100 gives 38.
                    val progress =
                        ((firmwarePackageSize.toDouble() - firmwarePackage.size.toDouble()) / firmwarePackageSize.toDouble()) * 100.0
                    progressReceiver.firmwareUploadStarted(progress.toInt())
                    firmwareUpdateStep = ParametrizedCommandStep(
                        Command.sendFirmwareBlock, block.toTypedArray(), gatt,
                        onResponseReceived = { response ->
                            firmwareUploadStartedResponseReceived(response)
                        })
                    firmwareUpdateStep!!.start()
                }
            }
        }
    }

    /**
     * Reports 100 % before the finish command, whose response leads to stopping the session.
     */
    private fun finishFirmwareUploadStep() {
        lunoaGatt?.let { gatt ->
            progressReceiver.firmwareUploadStarted(100)
            Logger.d(Tag, "---FIRMWARE UPGRADE--- Sending Finish Firmware Upload Command")
            firmwareUpdateStep = NonParametrizedCommandStep(Command.finishFirmwareUpload, gatt,
                onResponseReceived = { response ->
                    sendStopSession(response)
                })
            firmwareUpdateStep!!.start()
        }
    }

    private fun sendStopSession(response: ResponsePacket) {
        Logger.d(Tag, "---FIRMWARE UPGRADE--- Sending stop session: ${response.payload}")
        lunoaGatt?.let { gatt ->
            firmwareUpdateStep = NonParametrizedCommandStep(Command.stopSession, gatt, onResponseReceived = {
                sessionStopped()
            })
            firmwareUpdateStep!!.start()
        }
    }

    /**
     * Disconnects, clears isStarted and the current step, notifies the caller, and then schedules
     * the reconnect that verifies the installed version.
     */
    private fun sessionStopped() {
        Logger.d(Tag, "---FIRMWARE UPGRADE--- Session ended")
        progressReceiver.firmwareInstallationStarted()
        // isStarted is cleared after this call, so whether this disconnection reaches
        // onConnectionStateChanged as a failure depends on when LunoaGatt delivers the event.
        lunoaGatt?.disconnectAndClose()
        isStarted = false
        firmwareUpdateStep = null
        firmwareUploadFinishedEvent?.invoke(BluetoothFlowResult.FIRMWARE_UPLOADED)
        scheduleReconnectWithSensorDevice()
    }

    private fun scheduleReconnectWithSensorDevice() {
        Logger.d(Tag, "Scheduling reconnect")
        // Waits scheduleReconnectAfterPeriod (15 s) before trying to reconnect; cancel() removes
        // this pending callback.
        handler.postDelayed({
            tryToReconnect()
        }, scheduleReconnectAfterPeriod)
    }

    /**
     * Gives the connection attempt timeForReconnectionTimeout (240 s). If no bonded device matches
     * the stored MAC, it only logs an error and reports nothing to progressReceiver.
     */
    private fun tryToReconnect() {
        Logger.d(Tag, "Trying to reconnect")

        val macAddress = secureStorageManager.loadBluetoothData().macAddress
        var lunoaDevice: BluetoothDevice? = null

        if (macAddress != null) {
            lunoaDevice =
                BluetoothAdapter.getDefaultAdapter().bondedDevices.firstOrNull { it.address == macAddress }
        }

        lunoaDevice?.let { device ->
            connectingStep?.cancel()
            val connectingStep = ConnectAndDiscoverCharacteristicStep(
                secureStorageManager,
                true,
                context,
                device,
                true,
                timeForReconnectionTimeout,
                onFinished = { connectionResult, gatt ->
                    reconnectedToGattAfterUpload(connectionResult, gatt)
                })

            connectingStep.start()
            this.connectingStep = connectingStep

        } ?: run {
            Logger.e(Tag, "There is no bonded Lunoa device in OS")
        }
    }

    /**
     * Clears connectingStep because the attempt has ended. SUCCESS with a GATT starts
     * verification, TIMEOUT reports an installation timeout, and any other result reports a
     * general failure; each failure path queues an info record.
     */
    private fun reconnectedToGattAfterUpload(result: BluetoothFlowResult, gatt: LunoaGatt?) {
        connectingStep = null
        if (result == BluetoothFlowResult.SUCCESS && gatt != null) {
            Logger.d(Tag, "---FIRMWARE UPGRADE--- GATT reconnected after firmware installation")
            this.lunoaGatt = gatt
            lunoaGatt?.observer = this

            // Pauses the calling thread for one second before verification starts.
            Thread.sleep(1000)
            progressReceiver.firmwareInstallationCompleted()
            initiateFirmwareUpgradeVerification()
        } else if (result == BluetoothFlowResult.TIMEOUT) {
            Logger.d(Tag, "---FIRMWARE UPGRADE--- GATT timeout: " + result)
            constructFirmwareInfoPacket(success = false, error = "GATT timeout")?.let { info ->
                firmwareUpgradeQueue.enqueue(firmwareUpdate = info)
            }
            progressReceiver.firmwareInstallationTimeout()
        } else {
            Logger.d(Tag, "---FIRMWARE UPGRADE--- GATT error: " + result)
            constructFirmwareInfoPacket(success = false, error = "Other gatt error")?.let { info ->
                firmwareUpgradeQueue.enqueue(firmwareUpdate = info)
            }
            progressReceiver.firmwareUpgradeFailed()
        }
    }

    /**
     * Opens a new session on the reconnected GATT, and its response leads to the identification
     * check.
     */
    private fun initiateFirmwareUpgradeVerification() {
        Logger.d(Tag, "---FIRMWARE UPGRADE--- Starting session")
        lunoaGatt?.let { gatt ->
            firmwareUpdateStep = ParametrizedCommandStep(
                Command.startSession, CommandsGenerator.startSessionParametersArray(), gatt,
                onResponseReceived = { response ->
                    getDataIdentification()
                })
            firmwareUpdateStep!!.start()
        }
    }

    /**
     * The handler roles are the reverse of recheckFirmwareVersion. A device that still asks for an
     * upload here counts as a failed installation, and one that needs none counts as success.
     */
    private fun getDataIdentification() {
        Logger.d(Tag, "---FIRMWARE UPGRADE--- Getting software version and checking if firmware was installed successfully")
        lunoaGatt?.let { gatt ->
            firmwareUpdateStep = GetDeviceIdentificationStep(
                context,
                gatt,
                secureStorageManager,
                startFirmwareUploadHandler = { firmwareUpgradeFailed() }, firmwareUploadNotNeededHandler = { firmwareUpgradeSuccess() })
            firmwareUpdateStep!!.start()
        }
    }

    /**
     * Reports the failure, then closes the session with a step whose response is ignored.
     */
    private fun firmwareUpgradeFailed() {
        Logger.d(Tag, "---FIRMWARE UPGRADE--- Firmware installation failed.")
        constructFirmwareInfoPacket(success = false, error = "Failed at verification, detected old firmware version")?.let { info ->
            firmwareUpgradeQueue.enqueue(firmwareUpdate = info)
        }
        progressReceiver.firmwareUpgradeFailed()

        lunoaGatt?.let { gatt ->
            firmwareUpdateStep = NonParametrizedCommandStep(Command.stopSession, gatt, onResponseReceived = {})
            firmwareUpdateStep!!.start()
        }
    }

    /**
     * Also reached when the first identification check finds no upload is needed, so success is
     * reported without any upload.
     */
    private fun firmwareUpgradeSuccess() {
        Logger.d(Tag, "---FIRMWARE UPGRADE--- Firmware installation succeded.")
        constructFirmwareInfoPacket(success = true, error = "")?.let { info ->
            firmwareUpgradeQueue.enqueue(firmwareUpdate = info)
        }
        progressReceiver.firmwareInstallationVerified()

        lunoaGatt?.let { gatt ->
            firmwareUpdateStep = NonParametrizedCommandStep(Command.stopSession, gatt, onResponseReceived = {})
            firmwareUpdateStep!!.start()
        }
    }

    /**
     * Returns null when the stored serial number or firmware version is missing, and every caller
     * then enqueues nothing. Otherwise it combines the device record with the bundled firmware
     * version, the Android SDK level and the phone's maker and model.
     */
    private fun constructFirmwareInfoPacket(success: Boolean, error: String): FirmwareUpgradeInfoDto? {
        val bluetoothData = secureStorageManager.loadBluetoothData()
        val localFirmwareVersion = FileUtils.loadFirmwareVersion(context)
        val androidVersion = Build.VERSION.SDK_INT.toString()
        val deviceManufacturer = "${Build.MANUFACTURER} ${Build.MODEL}"
        val sensorDeviceSerial = bluetoothData.pairedDeviceSerialNumber
        val sensorDeviceFirmwareVersion = bluetoothData.firmwareVersion

        return if (sensorDeviceSerial != null && sensorDeviceFirmwareVersion != null) {
            FirmwareUpgradeInfoDto(sensorDeviceSerial, sensorDeviceFirmwareVersion, localFirmwareVersion.toString(), androidVersion, deviceManufacturer, success, error)
        }
        else {
            null
        }
    }

    /**
     * DISCONNECTED also clears isStarted, which stops the block loop. Other results put the
     * result's name into the error text.
     */
    private fun finishFirmwareUpgradeWithStatus(result: BluetoothFlowResult) {
        if (result == BluetoothFlowResult.DISCONNECTED) {
            isStarted = false

            constructFirmwareInfoPacket(success = false, error = "Disconnected with sensor device")?.let { info ->
                firmwareUpgradeQueue.enqueue(firmwareUpdate = info)
            }
            progressReceiver.firmwareUpgradeFailed()
        }
        else {
            constructFirmwareInfoPacket(success = false, error = "Upgrade failed with result: $result")?.let { info ->
                firmwareUpgradeQueue.enqueue(firmwareUpdate = info)
            }
            progressReceiver.firmwareUpgradeFailed()
        }
    }
    /**
     * Afterwards every lunoaGatt?.let stage does nothing until a successful reconnect sets a GATT
     * again.
     */
    fun disposeGatt() {
        Logger.d(Tag, "Disposing GATT")
        lunoaGatt?.observer = null
        lunoaGatt = null
    }

    /**
     * Stops the connect attempt, the response timer and any pending reconnect. The observer is
     * cleared before disconnecting, so this flow stops receiving callbacks for the connection it
     * closes.
     */
    override fun cancel() {
        Logger.d(Tag, "---FIRMWARE UPGRADE--- Received abort message. Cancelling firmware upgrade")
        connectingStep?.cancel()
        disableTimeout()
        handler.removeCallbacksAndMessages(null)
        lunoaGatt?.observer = null
        lunoaGatt?.disconnectAndClose()
    }

    /**
     * Disconnections count only while isStarted is true; before start or after sessionStopped they
     * are ignored.
     */
    override fun onConnectionStateChanged(gatt: BluetoothGatt?, status: Int, newState: Int) {
        if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            if (isStarted) {
                Logger.d(Tag, "Received STATE_DISCONNECTED while synchronizing. Aborting firmware upgrade")
                finishFirmwareUpgradeWithStatus(BluetoothFlowResult.DISCONNECTED)
            }
        }
    }

    private fun disableTimeout() {
        timeoutSubscription?.dispose()
    }

    /**
     * The previous timer is disposed first, so only one runs at a time. It fires once, 15 s after
     * the last notification.
     */
    private fun scheduleTimeout() {
        disableTimeout()
        timeoutSubscription =
            Observable.timer(TimeoutIntervalSeconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    FirmwareProgressController.firmwareUpgradeFailed()
                }
    }

    /**
     * Every fragment restarts the 15-s timer. Only a complete packet whose status is none cancels
     * the timer and advances the current step.
     */
    override fun characteristicValueUpdated(value: ByteArray) {
        scheduleTimeout()
        val receivedFullPayload = responsesCollector.appendCheckingCompletePayload(value, progressReceiver)
        if (receivedFullPayload && responsesCollector.responses.isNotEmpty()) {
            // Only the last collected response is checked, even if the collector holds earlier
            // ones.
            val packet = responsesCollector.responses.last()
            Logger.d(Tag, "Received response packet: $packet")

            if (packet.status == ResponseStatus.none) {
                disableTimeout()
                firmwareUpdateStep?.onResponsePacketReceived(packet)
            } else {
                Logger.d(Tag, "Response status is ${packet.status} != none")
            }
        }
    }
}
