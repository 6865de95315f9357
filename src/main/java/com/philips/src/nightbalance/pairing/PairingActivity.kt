/*
 * Shared base for screens that register a sensor with the backend once Bluetooth pairing has
 * succeeded. pairWithBackend posts the stored serial number to associateDevice on the io scheduler
 * and handles the answer on the main thread. A 200 response unregisters from the Bluetooth
 * service, clears queued uploads of the previous device and opens the subclass success screen. Any
 * other outcome clears unpairing data and shows the subclass alert. isPairingOngoing links
 * tryAgain, which sets it, to cancelPairing, which acts only while it is set.
 */
package com.philips.src.nightbalance.pairing

import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.SensorDeviceApi
import com.philips.src.nightbalance.ble.BluetoothMessage
import com.philips.src.nightbalance.dto.SensorDeviceDto
import com.philips.src.nightbalance.firstpairing.PairingToLunoaActivity
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.storage.UploadQueue

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.HttpException
import retrofit2.Response

abstract class PairingActivity : DisposableActivity() {
    private val Tag: String = PairingActivity::class.java.simpleName
    var isPairingOngoing = false

    @Inject lateinit var sensorDeviceApi: SensorDeviceApi
    @Inject lateinit var uploadQueue: UploadQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setContentView(R.layout.activity_pairing_to_lunoa)
    }

    fun pairWithBackend() {
        Logger.d(Tag, "Pairing with backend...")
        val data = storageManager.loadBluetoothData()
        // With no stored serial number, no request is made and no alert appears.
        data.pairedDeviceSerialNumber?.let {
            val sensorDeviceDto = SensorDeviceDto(it)
            val subscription = sensorDeviceApi.associateDevice(sensorDeviceDto)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { response ->
                                handlePairedWithBackend_success(response)
                            },
                            { error ->
                                handlePairedWithBackend_failure(error)
                            })
            setDisposable(subscription)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        cancelPairing()
    }

    fun cancelPairing() {
        // Clearing the flag below makes a second call do nothing.
        if (isPairingOngoing) {
            sendMessage(BluetoothMessage.CANCEL_PAIRING)
            isPairingOngoing = false
        }
    }

    fun handlePairedWithBackend_success(response: Response<Void>) {
        if (response.code() == 200) {
            sendMessage(BluetoothMessage.UNREGISTER_CLIENT)
            uploadQueue.removePackagesFromPreviousDevice()
            openSuccessfullyPaired()
        } else {
            // Thrown inside the success consumer; RxJava's lambda subscriber passes it to the
            // error consumer, so a non-200 answer ends in handlePairedWithBackend_failure.
            throw HttpException(response)
        }
    }

    fun handlePairedWithBackend_failure(error: Throwable) {
        Logger.e(PairingToLunoaActivity::class.java.simpleName, error.message)
        storageManager.clearUnpairingData()
        showUnableToPairAlert()
    }

    abstract fun showUnableToPairAlert()
    abstract fun sendMessage(what: BluetoothMessage)
    abstract fun openSuccessfullyPaired()

    fun tryAgain() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter.isEnabled) {
            val progressBar = findViewById<ProgressBar>(R.id.activityIndicator)
            // The spinner is shown again for the retry; PairingToLunoaSettingActivity hides it on
            // PAIRING_FAILED.
            progressBar.visibility = View.VISIBLE

            isPairingOngoing = true
            sendMessage(BluetoothMessage.START_PAIRING)
        } else {
            showUnableToPairAlert()
        }
    }
}
