/*
 * Drives one BLE link through a fixed setup chain before any writes are allowed. A connection
 * callback stores the BluetoothGatt. discoverServices then triggers discovery, which finds the
 * serial port service and reads the FIFO characteristic. A successful read writes the notification
 * descriptor, and a successful descriptor write stores the characteristic and optionally
 * negotiates the MTU. Only after that does the observer receive SUCCESS from
 * onCharacteristicDiscovered. From then on, writeRequest sends raw packets, and every notification
 * is forwarded as raw bytes. Once the volatile shutdown flag is set, later callbacks are ignored.
 */
package com.philips.src.nightbalance.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

import com.philips.src.nightbalance.ble.synchronization.BluetoothFlowResult
import com.philips.src.nightbalance.logger.Logger

class LunoaGatt(val negotiateMtu: Boolean, val bluetoothDevice: BluetoothDevice) : BluetoothGattCallback() {
    private val Tag = LunoaGatt::class.java.simpleName

    /**
     * Receives connection changes, the setup result and incoming bytes; while it is null, these
     * events are dropped.
     */
    var observer: LunoaGattObserver? = null

    /**
     * Holds the last newState from onConnectionStateChange and starts at 0, the value of
     * STATE_DISCONNECTED.
     */
    private var connectionState: Int = 0
    @Volatile
    private var isShuttingDown: Boolean = false
    /**
     * Blocks repeated discovery calls; onServicesDiscovered clears it unless a shutdown is in
     * progress.
     */
    private var servicesDiscoveryStarted = false

    /**
     * Non-null only after the notification descriptor write succeeds; writes and the MTU step both
     * depend on it.
     */
    private var fifoCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Assigned only in onConnectionStateChange, so close() before the first callback does nothing.
     */
    private var gatt: BluetoothGatt? = null

    /**
     * Stays 0 unless onMtuChanged runs after the characteristic is ready, and therefore always
     * stays 0 when negotiateMtu is false.
     */
    var negotiatedMtu: Int = 0

    companion object {
        /**
         * Discovered UUIDs come back as lowercase strings, so these constants are lowercased
         * before comparing.
         */
        const val serialPortServiceUuid = "2456E1B9-26E2-8F83-E744-F34F01E9D701"
        const val fifoCharacteristicUuid = "2456E1B9-26E2-8F83-E744-F34F01E9D703"
        const val requestedMtu = 250
    }

    /**
     * The flag is set first, so callbacks that arrive after close are ignored.
     */
    fun close() {
        isShuttingDown = true
        val gatt = gatt ?: return
        gatt.close()
    }

    /**
     * Does not close directly. onConnectionStateChange closes the gatt when STATE_DISCONNECTED
     * arrives during shutdown. Meanwhile the caller is blocked for 200 ms.
     */
    fun disconnectAndClose() {
        isShuttingDown = true
        gatt?.disconnect()
        Thread.sleep(200)
    }

    private val isAbleToCommunicate: Boolean
        get() = !isShuttingDown && connectionState == BluetoothGatt.STATE_CONNECTED && fifoCharacteristic != null && gatt != null

    fun writeRequest(request: ByteArray) {
        if (!isAbleToCommunicate) {
            Logger.e(Tag, "Trying to write while not able to communicate")
            return
        }
        // The parsed packet is used only for the debug log line.
        val packet = LunoaProtocol().parsePacket(request)
        Logger.d(Tag, "Writing to characteristic: $packet")
        val fifoCharacteristic = fifoCharacteristic!!
        fifoCharacteristic.value = request
        // The boolean result is not checked, and the write outcome is only logged in
        // onCharacteristicWrite.
        gatt!!.writeCharacteristic(fifoCharacteristic)
    }

    fun discoverServices() {
        // The priority request comes before the guard, so it is sent on every call, even when
        // discovery is already running.
        gatt?.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
        val gatt = gatt
        if (servicesDiscoveryStarted || gatt == null) {
            return
        }
        servicesDiscoveryStarted = true
        gatt.discoverServices()
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        // During shutdown, every state except DISCONNECTED is ignored. On disconnect the gatt is
        // closed, but the code still falls through to store the state and notify the observer.
        if (isShuttingDown) {
            if (newState != BluetoothGatt.STATE_DISCONNECTED) {
                return
            }
            gatt.close()
        }
        this.gatt = gatt
        Logger.d(Tag, "onConnectionStateChange: $newState, status: $status")
        connectionState = newState
        observer?.onConnectionStateChanged(gatt, status, newState)
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        android.util.Log.i(Tag, "Entered onServicesDiscovered")
        if (isShuttingDown) {
            android.util.Log.i(Tag, "IsShuttingDown: true")
            return
        }
        // Cleared before the status check, so a failed discovery can be started again. A failure
        // sends no observer callback.
        servicesDiscoveryStarted = false
        if (status != BluetoothGatt.GATT_SUCCESS) {
            android.util.Log.i(Tag, "Status != Gatt Success")
            return
        }
        Logger.i(Tag, "Services discovered")
        for (service in gatt.services) {
            Logger.i(Tag, "Discovered service: ${service.uuid}")
            if (service.uuid?.toString().equals(serialPortServiceUuid.lowercase(), ignoreCase = false)) {
                Logger.i(Tag, "Found Serial Port Characteristic!!!!")
                Logger.i(Tag, "Discovered service: ${service.uuid}")
                for (characteristic in service.characteristics) {
                    if (characteristic.uuid.toString() == fifoCharacteristicUuid.lowercase()) {
                        Logger.i(Tag, "Reading characteristic: ${characteristic.uuid} | ${characteristic.permissions}")
                        // onCharacteristicRead continues the setup chain from this point.
                        gatt.readCharacteristic(characteristic)
                    }
                }
            }
        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        if (isShuttingDown) return
        // A successful read of any other characteristic does nothing. Authentication or encryption
        // errors and all other failures report the same GENERAL_FAILURE; only the log line
        // differs.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (characteristic.uuid?.toString().equals(fifoCharacteristicUuid.lowercase(), ignoreCase = false)) {
                Logger.i(Tag, "Serial port characteristic read")
                enableNotifications(gatt, characteristic)
            }
        } else if (BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION == status || BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION == status) {
            Logger.i(Tag, "Couldn't read characteristic because of insufficient authentication/encryption")
            observer?.onCharacteristicDiscovered(BluetoothFlowResult.GENERAL_FAILURE)
        } else {
            Logger.i(Tag, "Characteristic read failed with status: $status")
            observer?.onCharacteristicDiscovered(BluetoothFlowResult.GENERAL_FAILURE)
        }
    }

    private fun enableNotifications(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        Logger.i(Tag, "Enabling characteristic notifications")
        // Takes the first descriptor; first() throws NoSuchElementException when the
        // characteristic has none.
        val desc = characteristic.descriptors.first()
        desc.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        gatt.writeDescriptor(desc)
        gatt.setCharacteristicNotification(characteristic, true)
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        if (isShuttingDown) return
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.i(Tag, "Notifications enabled")
            // Storing this reference makes isAbleToCommunicate true, provided the link is
            // connected and no shutdown is in progress.
            fifoCharacteristic = descriptor.characteristic
            if (negotiateMtu) {
                // With negotiation on, SUCCESS is reported from onMtuChanged instead of here.
                gatt.requestMtu(requestedMtu)
            } else {
                observer?.onCharacteristicDiscovered(BluetoothFlowResult.SUCCESS)
            }
        } else {
            Logger.i(Tag, "DidWriteToDescriptor: failed")
            observer?.onCharacteristicDiscovered(BluetoothFlowResult.GENERAL_FAILURE)
        }
    }

    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
        if (isShuttingDown) return
        // The status is ignored: any reported mtu is stored and SUCCESS is sent. Without a stored
        // characteristic, the callback does nothing.
        if (fifoCharacteristic != null) {
            negotiatedMtu = mtu
            Logger.d(Tag, "Changed MTU to $mtu with status $status. Characteristic discovered and configured")
            observer?.onCharacteristicDiscovered(BluetoothFlowResult.SUCCESS)
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        if (isShuttingDown) return
        // Write results are only logged; nothing is retried and the observer is not told.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.d(Tag, "onCharacteristicWrite")
        } else {
            Logger.d(Tag, "onCharacteristicWrite status $status != GATT_SUCCESS")

        }
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        if (isShuttingDown) return
        Logger.i(Tag, "Updated value for ${characteristic.uuid} = ${characteristic.value.size} | ${characteristic.value.contentToString()}")
        // Every notification value is forwarded unparsed, so the observer does the packet
        // decoding.
        observer?.characteristicValueUpdated(characteristic.value)
    }
}
