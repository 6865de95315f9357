/*
 * Connects to a Bluetooth device over GATT, finds its serial port characteristic, and then hands
 * the ready LunoaGatt to onFinished. start builds a LunoaGatt, makes this step its observer,
 * passes it to connectGatt as the callback, and arms an optional timeout on the main looper.
 * LunoaGatt reports connection changes and discovery results back through the observer methods. A
 * connection cancels the timeout, stamps the stored last-synchronized date and starts service
 * discovery. A disconnect or a failed discovery closes the link and reports no gatt. The observer
 * is detached before each onFinished call in those methods, so later callbacks do not reach this
 * step.
 */
package com.philips.src.nightbalance.ble.pairing

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.philips.src.nightbalance.ble.LunoaGatt
import com.philips.src.nightbalance.ble.synchronization.BluetoothFlowResult
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.storage.SecureStorageManager

class ConnectAndDiscoverCharacteristicStep(
    private val secureStorageManager: SecureStorageManager,
    private val negotiateMtu: Boolean,
    private val context: Context,
    private val bluetoothDevice: BluetoothDevice,
    private val autoConnect: Boolean,
    private val customTimeout: Long? = null,
    private val onFinished: (BluetoothFlowResult, LunoaGatt?) -> Unit
) : GattObserverPairingStep() {

    private val Tag = ConnectAndDiscoverCharacteristicStep::class.java.simpleName
    /**
     * Created anew on each start; cancel reads it, so start must have run first.
     */
    private lateinit var lunoaGatt: LunoaGatt
    /**
     * Set by cancel, which does not remove the posted timeout; a timeout that fires later sees the
     * flag and returns without closing or reporting.
     */
    private var isCanceled = false
    private val handler = Handler(Looper.getMainLooper())
    private var isAutoConnectSuccessfull: Boolean = false
    private var gatt: BluetoothGatt? = null

    private val onConnectGattTimeOutRunnable = object : Runnable {
        override fun run() {
            Logger.d(Tag, "timeout has been called!")
            onConnectGattTimeout()
        }
    }

    override fun start() {
        Logger.d(Tag, "Requesting Gatt connection...")

        lunoaGatt = LunoaGatt(negotiateMtu, bluetoothDevice)
        lunoaGatt.observer = this
       
        gatt = bluetoothDevice.connectGatt(
            context,
            autoConnect,
            lunoaGatt
        )

        // Without customTimeout no timeout is posted, and the step waits on the connection
        // callbacks alone; with 10000, for example, onConnectGattTimeout runs after ten seconds
        // unless a connection removes it first.
        customTimeout?.let { timeout ->
            Logger.d(Tag, "Enabling custom user timeout: $timeout")
            handler.postDelayed(onConnectGattTimeOutRunnable, timeout)
        }
    }

    private fun onConnectGattTimeout() {
        if (isCanceled) { return }
        gatt?.close()
        onFinished(BluetoothFlowResult.TIMEOUT, null)
    }

    override fun cancel() {
        isCanceled = true
        lunoaGatt.observer = null
        gatt?.disconnect()
        gatt?.close()
    }

    override fun onConnectionStateChanged(gatt: BluetoothGatt?, status: Int, newState: Int) {
        when (newState) {
            BluetoothProfile.STATE_CONNECTING -> {
                Logger.i(Tag, "Connecting to Lunoa (Gatt)")
            }

            BluetoothProfile.STATE_DISCONNECTING -> {
                Logger.i(Tag, "Disconnecting Lunoa (Gatt)")
            }

            BluetoothProfile.STATE_CONNECTED -> {
                Logger.i(Tag, "Connected to Lunoa (Gatt)")
                handler.removeCallbacks(onConnectGattTimeOutRunnable)
                Logger.i(Tag, "Saving connection date")
                // The date is stored on every connection before discovery starts, so a later
                // discovery failure or disconnect still leaves it updated.
                secureStorageManager.loadBluetoothData().let { bluetoothData ->
                    bluetoothData.lastSynchronized = DateUtils.getCurrentMediumDate()
                    secureStorageManager.saveBluetoothData(bluetoothData)
                }
                Logger.i(Tag, "Removed callbacks. Discovering services.")
                lunoaGatt.discoverServices()
            }

            BluetoothProfile.STATE_DISCONNECTED -> {
                Logger.i(
                    Tag,
                    "Disconnected from Lunoa (Gatt) with auto connect set to: ${autoConnect} and ${customTimeout}"
                )
                // The observer is detached before closing and the timeout removed, so neither a
                // late callback nor the timeout can call onFinished a second time.
                handler.removeCallbacks(onConnectGattTimeOutRunnable)
                lunoaGatt.observer = null
                lunoaGatt.disconnectAndClose()
                onFinished(BluetoothFlowResult.DISCONNECTED, null)
            }
        }
    }

    override fun onCharacteristicDiscovered(result: BluetoothFlowResult) {
        if (result == BluetoothFlowResult.SUCCESS) {
            Logger.d(Tag, "Serial port characteristic discovered")
            // On success the observer is only detached and the link is not closed, so the
            // connection stays open for the caller that receives lunoaGatt.
            lunoaGatt.observer = null
            isAutoConnectSuccessfull = true
            onFinished(BluetoothFlowResult.SUCCESS, lunoaGatt)
        } else {
            Logger.d(Tag, "Serial port characteristic discovery resulted in $result")
            lunoaGatt.observer = null
            // A failed discovery closes the connection here, so the caller gets only the result
            // and no gatt.
            lunoaGatt.disconnectAndClose()
            onFinished(result, null)
        }
    }

}
