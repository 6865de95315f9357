/*
 * Runs device pairing as a chain of steps, one at a time. scanForLunoaDevice starts a scan whose
 * callback stores the found device and propagates LUNOA_FOUND. pairWithLunoa then runs bonding,
 * then connection and characteristic discovery, then pairing data retrieval. Each step's callback
 * starts the next step and stores it in pairingStep, so cancel can stop whichever step is running.
 * On success the data is saved and the caller gets SUCCESS. Any failure propagates PAIRING_FAILED
 * and passes the step's result to the caller.
 */
package com.philips.src.nightbalance.ble.pairing

import android.bluetooth.BluetoothDevice

import com.philips.src.nightbalance.ble.BluetoothFlow
import com.philips.src.nightbalance.ble.BluetoothMessage
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.ble.LunoaGatt
import com.philips.src.nightbalance.ble.synchronization.BluetoothFlowResult
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.storage.BluetoothData
import com.philips.src.nightbalance.storage.SecureStorageManager

class PairingFlow(private val bluetoothService: BluetoothService,
                  private val secureStorageManager: SecureStorageManager) : BluetoothFlow() {

    private val Tag = PairingFlow::class.java.simpleName

    /**
     * Callback for the current pairWithLunoa call; cancel clears it, so a step finishing after
     * cancel reports to nobody.
     */
    private var pairingComplete: ((result: BluetoothFlowResult) -> Unit)? = null

    /**
     * Set by the scan callback and kept after it; pairWithLunoa does nothing while it is null.
     */
    private var discoveredLunoaDevice: BluetoothDevice? = null

    /**
     * The running step, or null between steps and after success, failure or cancel; pairWithLunoa
     * treats non-null as busy.
     */
    private var pairingStep: PairingStep? = null

    /**
     * Set by cancel and reset by each new scan or pair call; while it is set,
     * propagateIfNotCanceled drops messages.
     */
    private var isCanceled: Boolean = false

    override fun cancel() {
        synchronized(this) {
            val currentStepName = pairingStep?.javaClass?.simpleName ?: "is null"
            Logger.d(Tag, "Canceling. Current step $currentStepName")

            isCanceled = true
            pairingComplete = null
            // The callback is cleared before the step is cancelled, so anything the step reports
            // while stopping goes nowhere.
            pairingStep?.cancel()
            pairingStep = null
        }
    }

    fun scanForLunoaDevice() {
        synchronized(this) {
            isCanceled = false
            val currentStep = pairingStep
            // An existing scanning step is restarted, not duplicated; any other stored step is
            // replaced by a new ScanningStep.
            if (currentStep is ScanningStep) {
                currentStep.start()
            }

            if (currentStep !is ScanningStep) {
                val scanningStep = ScanningStep(this::onLunoaDiscovered)
                scanningStep.start()
                pairingStep = scanningStep
            }
        }
    }

    /**
     * Clearing pairingStep here is what lets the next pairWithLunoa call pass its busy check.
     */
    private fun onLunoaDiscovered(bluetoothDevice: BluetoothDevice) {
        discoveredLunoaDevice = bluetoothDevice
        pairingStep = null
        propagateIfNotCanceled(BluetoothMessage.LUNOA_FOUND)
    }

    fun pairWithLunoa(pairingComplete: (result: BluetoothFlowResult) -> Unit) {
        synchronized(this) {
            isCanceled = false
            val currentStep = pairingStep
            // A second call while a step runs returns before storing its callback, so only the
            // first caller gets the result.
            if (currentStep != null) {
                Logger.d(Tag, "pairWithLunoa() ${currentStep.javaClass.simpleName} already running. Ignoring")
                return
            }

            val lunoaDevice = discoveredLunoaDevice
            if (lunoaDevice == null) {
                Logger.d(Tag, "pairWithLunoa() discoveredLunoaDevice is null. Ignoring")
                return
            }

            this.pairingComplete = pairingComplete

            val bondingStep = BondingStep(bluetoothService, lunoaDevice) { bonded ->
                onLunoaBonded(lunoaDevice, bonded)
            }
            // Set before start, which may finish the step at once and set the next one.
            pairingStep = bondingStep
            bondingStep.start()
        }

    }

    /**
     * A false bond ends the flow with NOT_BONDED; a true one moves on to connecting and finding
     * the serial port characteristic.
     */
    internal fun onLunoaBonded(lunoaDevice: BluetoothDevice, bonded: Boolean) {
        Logger.d(Tag, "Lunoa device is bonded = $bonded")
        if (bonded) {
            val connectionStep = ConnectAndDiscoverCharacteristicStep(
                    secureStorageManager,
                    false,
                    bluetoothService,
                    lunoaDevice,
                    false) { connectionResult, lunoaGatt -> onConnectAndDiscoverCharacteristicStepFinished(connectionResult, lunoaGatt) }
            connectionStep.start()
            pairingStep = connectionStep
        } else {
            failPairing(BluetoothFlowResult.NOT_BONDED)
        }
    }

    /**
     * Only SUCCESS together with a non-null gatt goes on to retrieval; any other combination ends
     * the flow with that result passed on.
     */
    private fun onConnectAndDiscoverCharacteristicStepFinished(result: BluetoothFlowResult, lunoaGatt: LunoaGatt?) {
        if (result == BluetoothFlowResult.SUCCESS && lunoaGatt != null) {
            Logger.d(Tag, "Serial port characteristic ready.")
            val retrievePairingDataStep = RetrievePairingDataStep(lunoaGatt) { retrieveResult, bluetoothData ->
                onPairingDataRetrieveFinished(retrieveResult, lunoaGatt, bluetoothData)
            }
            retrievePairingDataStep.start()
            pairingStep = retrievePairingDataStep
        } else {
            Logger.d(Tag, "Connection step result: $result")
            failPairing(result)
        }
    }

    private fun onPairingDataRetrieveFinished(result: BluetoothFlowResult, lunoaGatt: LunoaGatt, bluetoothData: BluetoothData?) {
        Logger.d(Tag, "Pairing data retrieved with result $result.")
        // The gatt is detached and closed on both outcomes, so no connection stays open past
        // retrieval.
        lunoaGatt.observer = null
        lunoaGatt.close()

        if (result == BluetoothFlowResult.SUCCESS && bluetoothData != null) {
            finishPairing(bluetoothData)
        } else {
            failPairing(result)
        }
    }

    private fun finishPairing(bluetoothData: BluetoothData) {
        // Storage is written before LUNOA_PAIRED goes out, so listeners can already read the
        // paired data.
        secureStorageManager.saveBluetoothData(bluetoothData)
        propagateIfNotCanceled(BluetoothMessage.LUNOA_PAIRED)
        Logger.d(Tag, "Waiting for sensor device to reboot...")
        Thread.sleep(1600) //sensor need approximately 1600 ms to reboot after saving data
        // The caller is notified only after the 1600 ms pause, on the same thread.
        pairingComplete?.invoke(BluetoothFlowResult.SUCCESS)
        pairingStep = null
    }

    private fun failPairing(result: BluetoothFlowResult) {
        // The message goes out first, then the caller gets the step's own result, such as
        // NOT_BONDED from a failed bond.
        propagateIfNotCanceled(BluetoothMessage.PAIRING_FAILED)
        pairingComplete?.invoke(result)
        pairingStep = null
    }

    /**
     * Only the service message is suppressed here; the completion callback is muted separately by
     * cancel clearing it.
     */
    private fun propagateIfNotCanceled(what: BluetoothMessage) {
        if (isCanceled) {
            return
        }
        bluetoothService.propagate(what)
    }
}
