/*
 * Shows either the paired sensor's details or a prompt to pair, chosen from the stored Bluetooth
 * data each time the screen resumes. The pair button hands off to TurnOnBleSettingActivity.
 * Unpairing asks for confirmation, then calls the backend on an IO thread and handles the result
 * on the main thread. Only a 200 response clears the local pairing data, restarts BluetoothService
 * and switches to the not-paired view. Failures are logged and shown as a generic error, and local
 * state is left as it was.
 */
package com.philips.src.nightbalance.pairing

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.SensorDeviceApi
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.dashboard.FotaListener
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.storage.BluetoothData
import com.philips.src.nightbalance.views.AlertFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_sensor_device.*
import retrofit2.HttpException
import retrofit2.Response
import javax.inject.Inject

class SensorDeviceActivity : FotaListener() {

    /**
     * Filled by the application component in onCreate, so it must not be used before injection has
     * run.
     */
    @Inject
    lateinit var sensorDeviceApi: SensorDeviceApi


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as LunoaApplication).component.inject(this)

        setContentView(R.layout.activity_sensor_device)

        // The synthetic view references resolve against the layout set above, so listeners are
        // attached only after setContentView.
        unpairButton.setOnClickListener {
            showUnpairWarning()
        }

        pairButton.setOnClickListener {
            startPairingProcedure()
        }
    }

    override fun onResume() {
        super.onResume()

        // Reading storage here rather than in onCreate refreshes the screen when the user comes
        // back from the pairing flow.
        val bleData = storageManager.loadBluetoothData()
        chooseView(bleData.isPaired)
        if (bleData.isPaired)
            setUpInfoLabels(bleData)
    }

    private fun setUpInfoLabels(bleData: BluetoothData) {
        serialNumberLabel.text = bleData.pairedDeviceSerialNumber
        activeSinceLabel.text = bleData.pairedDeviceActiveSince?.let { DateUtils.toShortDateFormat(it) }
        // If the device has never synchronized, the active-since date is shown as the last data
        // transfer time instead.
        val lastSync = if (bleData.lastSynchronized != null) bleData.lastSynchronized else bleData.pairedDeviceActiveSince
        lastSync?.let {
            lastDataTransferLabel.text = DateUtils.toShortMediumDateTimeFormat(it)
        }

        // When no firmware version is stored, the label keeps whatever text the layout gave it.
        bleData.firmwareVersion?.let { version ->
            firmwareVersionLabel.text = version
        }
    }

    /**
     * The cancel listener is empty, so only the positive button leads to unpairDevice.
     */
    private fun showUnpairWarning() {
        AlertFactory.showDialog(context = this,
                titleId = R.string.UnpairingWarningTitle,
                messageId = R.string.UnpairingWarning,
                positiveId = R.string.Unpair,
                positiveClickedListener = DialogInterface.OnClickListener { _, _ ->
                    unpairDevice()
                },
                negativeId = R.string.Cancel,
                negativeClickedListener = DialogInterface.OnClickListener { _, _ ->

                })

    }

    private fun unpairDevice() {
        unpairFromBackend()
    }


    private fun unpairFromBackend() {
        // The subscription is kept in the inherited disposable field; results are observed on the
        // main thread because both handlers touch views and show dialogs.
        disposable = sensorDeviceApi.unpairDevice()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> handleUnpairFromBackend_success(response) },
                        { t -> handleUnpairFromBackend_failure(t) }
                )
    }

    private fun handleUnpairFromBackend_success(response: Response<Void>) {
        val okClickListener = DialogInterface.OnClickListener { _, _ -> }
        when {
            // Only exactly 200 counts as success; a 204, for example, falls to the else branch and
            // is thrown as an HttpException.
            response.code() == 200 -> {
                clearBleData()
                AlertFactory.showDialog(context = this, titleId = R.string.UnpairingSuccessfulTitle, messageId = R.string.Unpairingsuccessful, onClickListener = okClickListener)
            }
            else -> throw HttpException(response)
        }
    }

    private fun handleUnpairFromBackend_failure(t: Throwable) {
        // Local pairing data is not touched on failure, so the device still shows as paired after
        // the error dialog.
        Logger.e(SensorDeviceActivity::class.java.simpleName, t.message)
        AlertFactory.showSomethingWentWrongDialog(this)
    }

    private fun clearBleData() {
        storageManager.clearUnpairingData()
        // Stopping and then starting the service means a new instance runs after the pairing data
        // has been cleared.
        stopService(Intent(this, BluetoothService::class.java))
        startService(Intent(this, BluetoothService::class.java))
        chooseView(false)
    }


    private fun startPairingProcedure() {
        startActivity(Intent(this, TurnOnBleSettingActivity::class.java))
    }

    /**
     * The two containers are always set opposite to each other, so exactly one of them is visible.
     */
    private fun chooseView(isPaired: Boolean) {
        devicePairedInfoContainer.visibility = (if (isPaired) View.VISIBLE else View.GONE)
        deviceNotPairedContainer.visibility = (if (isPaired) View.GONE else View.VISIBLE)
    }
}
