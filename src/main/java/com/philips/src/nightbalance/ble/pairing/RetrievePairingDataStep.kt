/*
 * Reads the device identification over an already open gatt and turns it into the stored pairing
 * record. start registers this step as the gatt observer and sends getDeviceIdentification through
 * a command substep. Notifications are buffered in a ResponsesCollector until a payload is
 * complete; the newest response then goes to the substep. The substep's callback parses the serial
 * number and firmware version into BluetoothData. A disconnect before that reports DISCONNECTED
 * with no data, and both reporting paths detach the observer first.
 */
package com.philips.src.nightbalance.ble.pairing

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile

import com.philips.src.nightbalance.ble.Command
import com.philips.src.nightbalance.ble.LunoaGatt
import com.philips.src.nightbalance.ble.ResponsePacket
import com.philips.src.nightbalance.ble.ResponseParser
import com.philips.src.nightbalance.ble.ResponsesCollector
import com.philips.src.nightbalance.ble.synchronization.BluetoothFlowResult
import com.philips.src.nightbalance.ble.synchronization.NonParametrizedCommandStep
import com.philips.src.nightbalance.ble.synchronization.SynchronizationStep
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.storage.BluetoothData

internal class RetrievePairingDataStep(
        private val lunoaGatt: LunoaGatt,
        private val onFinished: (result: BluetoothFlowResult, bluetoothData: BluetoothData?) -> Unit) :
        GattObserverPairingStep() {

    /**
     * Null until start; it receives each completed packet.
     */
    private var synchronizationSubstep: SynchronizationStep? = null

    /**
     * Keeps its chunks across calls; it is never reset, so only the last response is read.
     */
    private val responsesCollector = ResponsesCollector()

    override fun start() {
        lunoaGatt.observer = this
        val substep = NonParametrizedCommandStep(Command.getDeviceIdentification, lunoaGatt) { packet ->
            onDeviceIdentificationRead(packet)
        }
        synchronizationSubstep = substep
        substep.start()
    }

    /**
     * Reports nothing; PairingFlow.cancel has already dropped its callback before calling this.
     */
    override fun cancel() {
        lunoaGatt.observer = null
        lunoaGatt.disconnectAndClose()
    }

    private fun onDeviceIdentificationRead(getDeviceIdentificationPacket: ResponsePacket) {
        val bluetoothData = createBluetoothDataFromPairingResponses(getDeviceIdentificationPacket)
        lunoaGatt.observer = null
        onFinished(BluetoothFlowResult.SUCCESS, bluetoothData)
    }

    override fun characteristicValueUpdated(value: ByteArray) {
        // Partial chunks are only buffered; a packet is forwarded only once the collector reports
        // a complete payload.
        val isFinished = responsesCollector.appendCheckingCompletePayload(value)
        if (isFinished) {
            val lastResponse = responsesCollector.responses.last()
            synchronizationSubstep?.onResponsePacketReceived(lastResponse)
        }
    }

    override fun onConnectionStateChanged(gatt: BluetoothGatt?, status: Int, newState: Int) {
        // Only a switch to disconnected counts; the status code is not checked.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            lunoaGatt.observer = null
            onFinished(BluetoothFlowResult.DISCONNECTED, null)
        }
    }

    private fun createBluetoothDataFromPairingResponses(
            getDeviceIdentificationPacket: ResponsePacket): BluetoothData {
        val responseParser = ResponseParser()

        val serialNumber = responseParser.parseSerialNumber(getDeviceIdentificationPacket)
        val bluetoothData = BluetoothData()
        bluetoothData.isPaired = true
        bluetoothData.pairedDeviceSerialNumber = serialNumber
        // Records the pairing moment; the MAC address comes from the gatt's device.
        bluetoothData.pairedDeviceActiveSince = DateUtils.getCurrentMediumDate()
        bluetoothData.macAddress = lunoaGatt.bluetoothDevice.address
        val payload = getDeviceIdentificationPacket.payload
        // firmwareVersion keeps its default when the packet has no payload.
        if (payload != null) {
            bluetoothData.firmwareVersion = responseParser.parseVersion(payload).toString()
        }
        return bluetoothData
    }
}
