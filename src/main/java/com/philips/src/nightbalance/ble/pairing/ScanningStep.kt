/*
 * Runs a low-latency BLE scan, filtered to the serial port service UUID, for a peripheral whose
 * name matches peripheralName. The first matching result seen while isScanning is set goes to the
 * callback, and then the scan is stopped. If the scan fails, the default adapter is turned off,
 * and after a one-second pause turned on again, and scanning restarts. cancel and each match stop
 * the scanner and clear isScanning, so results that arrive late no longer reach the callback.
 */
package com.philips.src.nightbalance.ble.pairing

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid

import com.philips.src.nightbalance.ble.LunoaGatt
import com.philips.src.nightbalance.logger.Logger

internal class ScanningStep(private val onLunoaDiscovered: (device: BluetoothDevice) -> Unit) : PairingStep {

    private val Tag = ScanningStep::class.java.simpleName

    /**
     * True only while a scan started here should report; cleared on stop and on failure.
     */
    private var isScanning = false

    override fun start() {
        scanForLunoaDevice()
    }

    override fun cancel() {
        disableScanning()
    }

    private val scanCallback = object : ScanCallback() {

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            if (result != null) {
                Logger.d(Tag, "Discovered peripheral: ${result.device.name}")
                // A null name never matches, and neither does any name lacking the required
                // prefix.
                if (result.device.name?.let { peripheralName.matches(it) } == true) {
                    Logger.d(Tag, "Discovered Lunoa peripheral")

                    if (isScanning) {
                        onLunoaDiscovered(result.device)
                    }

                    // Runs even when isScanning was already false, so a late match stops the
                    // scanner again.
                    disableScanning()
                }
            }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            isScanning = false
            Logger.e(Tag, "Scan failed with error code: $errorCode")

            Logger.e(Tag, "Reinitializing bluetooth adapter")
            // Disable and enable both act on the default adapter, with a one-second block of the
            // callback thread between them.
            BluetoothAdapter.getDefaultAdapter()?.disable()

            Thread.sleep(1_000)

            BluetoothAdapter.getDefaultAdapter()?.enable()
            scanForLunoaDevice()
        }
    }

    private fun disableScanning() {
        Logger.d(Tag, "Scan stopped")
        isScanning = false
        // Adapter or scanner may be null, for example with Bluetooth off; then nothing is stopped.
        val scanner = BluetoothAdapter.getDefaultAdapter()?.getBluetoothLeScanner()
        scanner?.stopScan(scanCallback)
    }

    private fun scanForLunoaDevice() {
        Logger.d(Tag, "Scan started")
        val serviceUuid = ParcelUuid.fromString(LunoaGatt.serialPortServiceUuid)
        val filter = ScanFilter.Builder().setServiceUuid(serviceUuid).build()
        val scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY
        val settings = ScanSettings.Builder()
                .setScanMode(scanMode)
                .build()
        val filters = arrayListOf(filter)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter != null) {
            val scanner = adapter.bluetoothLeScanner
            scanner?.startScan(filters, settings, scanCallback)
            // Stays false when there is no default adapter or it is not on yet, so no scan runs.
            isScanning = scanner != null
        }
    }

    companion object {
        /**
         * Anchored at the start; any suffix after the prefix is accepted.
         */
        val peripheralName = Regex("^NightBalance.*")
    }
}
