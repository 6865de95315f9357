/*
 * Shows a four-step firmware update screen (establish connection, upload, install, verify) that is
 * driven by messages from a bound BluetoothService. onCreate binds the service, and once the
 * connection arrives the activity registers its own Messenger as the reply target and requests the
 * upgrade. IncomingHandler receives the service's replies and forwards each event to
 * FirmwareProgressController. The activity subscribes to that controller as a
 * FirmwareProgressPresenter from onCreate to onDestroy, and its presenter callbacks switch each
 * step's spinner and checkmark visibility. A skip button, a failure dialog with retry, and a final
 * continue button are the only ways off the screen, because back is ignored.
 */
package com.philips.src.nightbalance.ota

import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.ble.BluetoothMessage
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.dashboard.FirmwareProgressController
import com.philips.src.nightbalance.dashboard.FirmwareProgressPresenter
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory

class DownloadingSoftwareActivity : DisposableActivity(), FirmwareProgressPresenter {
    private val Tag = DownloadingSoftwareActivity::class.java.simpleName
    /**
     * Reply target placed in every outgoing message's replyTo, so the service's events come back
     * to IncomingHandler.
     */
    val messenger = Messenger(IncomingHandler())
    /**
     * Null until onServiceConnected and again after a disconnect; while it is null, sendMessage
     * drops messages without any error.
     */
    var bleService: Messenger? = null
    /**
     * Guards unbindService in doUnbindService, so it must reflect whether the connection is still
     * bound.
     */
    var isBound: Boolean = false
    /**
     * Kept so that a verified install can dismiss a skip dialog that is still open.
     */
    internal var skipUpdateAlert : AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloading_software)
        // Binding is asynchronous, so the upgrade request is not sent here but from
        // onServiceConnected through boundToService.
        doBindService()

        val skipButton = findViewById<Button>(R.id.buttonSkipUpdate)
        skipButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view : View) {
                val positiveListener = object: DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        cancelUpgradeFlowAndFinish()
                    }
                }

                // Does nothing, so the dialog simply closes and the update continues.
                val negativeListener = object: DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                    }
                }

                // A new dialog is built on each tap and replaces the stored reference.
                skipUpdateAlert = AlertFactory.createSkipUpdateDialog(this@DownloadingSoftwareActivity, positiveListener, negativeListener)
                skipUpdateAlert?.show()
            }
        })

        // Subscribes after setContentView, so every presenter callback can find its views.
        FirmwareProgressController.subscribe(this)

    }

    /**
     * If the service has not connected yet, bleService is null and the cancel message is dropped,
     * but the activity still finishes.
     */
    internal fun cancelUpgradeFlowAndFinish() {
        sendMessage(BluetoothMessage.FIRMWARE_UPDATE_CANCEL)
        finish()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinding comes before unsubscribing, so UNREGISTER_CLIENT reaches the service while the
        // connection still exists.
        doUnbindService()
        FirmwareProgressController.unsubscribe(this)
    }

    private val connection = object: ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            bleService = Messenger(service)
            // bleService must be assigned first, because sendMessage drops anything sent while it
            // is null.
            sendMessage(BluetoothMessage.REGISTER_CLIENT)
            isBound = true
            boundToService()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            bleService = null
            // After an unexpected disconnect, onDestroy skips unbindService because isBound is now
            // false.
            isBound = false
        }
    }

    fun doBindService() {
        // Bound from here on, even before the connection arrives, so onDestroy unbinds it.
        isBound = bindService(Intent(this,BluetoothService::class.java), connection, Context.BIND_AUTO_CREATE)
        Logger.i(Tag, "Binding BLE service.")
    }


    fun doUnbindService() {
        // unbindService on a connection that is not bound throws IllegalArgumentException, which
        // is why this isBound check matters.
        if (isBound) {
            // UNREGISTER_CLIENT is only possible once a service Messenger exists, which can lag
            // behind a successful bindService.
            if (bleService != null) {
                sendMessage(BluetoothMessage.UNREGISTER_CLIENT)
            }
            unbindService(connection)
            Logger.i(Tag, "Unbinding BLE service")
        }
    }

    /**
     * Builds a pooled Message that carries only the enum's code and this activity's reply
     * Messenger, with no args; it is a no-op when bleService is null.
     */
    fun sendMessage(what: BluetoothMessage) {
        val msg = Message.obtain()
        msg.what = what.code
        msg.replyTo = messenger
        bleService?.send(msg)
    }

    /**
     * Runs once per connection from onServiceConnected; tryAgain sends the same request again on
     * retry.
     */
    fun boundToService() {
        sendMessage(BluetoothMessage.FIRMWARE_UPGRADE_REQUESTED)
    }

    override fun onEstablishedConnection() {
        showEstablishingConnectionView()
    }

    /**
     * A value of 0 switches the layout to the upload step, and 100 marks the upload as finished;
     * every value in between only updates the percentage text.
     */
    override fun onProgressUpdate(value: Int) {
        if (value == 0) {
            showUploadingFirmwareView()
        }
        val translationUploadingProgress = getString(R.string.UploadUpdateProgress)
        // The resource uses a {0} placeholder, which is rewritten into a Java format spec; for
        // example a template "Uploading {0}" with value 42 becomes "Uploading %1s" and then
        // "Uploading 42%". Width 1 never pads, because the text always has at least two
        // characters.
        val formattedStringUploadingProgress = translationUploadingProgress.replace("{0}", "%1s")

        val textViewUploadProgress = findViewById<TextView>(R.id.textUploadUpdate)
        textViewUploadProgress.text = java.lang.String.format(formattedStringUploadingProgress, value.toString() + "%")

        if (value == 100) {
            onFirmwareUploaded()
        }
    }

    /**
     * Only the upload step changes here; the install spinner stays INVISIBLE until
     * onFirmwareInstallationStarted.
     */
    override fun onFirmwareUploaded() {
        val progressBarUploadUpdate = findViewById<ProgressBar>(R.id.progressBarUploadUpdate)
        progressBarUploadUpdate.visibility = View.GONE

        val checkmarkUploadUpdate = findViewById<RelativeLayout>(R.id.checkmarkUploadUpdate)
        checkmarkUploadUpdate.visibility = View.VISIBLE

    }

    /**
     * Starts the install step's spinner while the upload checkmark set earlier stays in place.
     */
    override fun onFirmwareInstallationStarted() {
        val progressBarInstallUpdate = findViewById<ProgressBar>(R.id.progressBarInstallUpdate)
        progressBarInstallUpdate.visibility = View.VISIBLE

        val checkmarkInstallUpdate = findViewById<RelativeLayout>(R.id.checkmarkInstallUpdate)
        checkmarkInstallUpdate.visibility = View.GONE
    }

    /**
     * Completes the install step and starts the verify step in the same call.
     */
    override fun onFirmwareInstalled() {
        val progressBarInstallUpdate = findViewById<ProgressBar>(R.id.progressBarInstallUpdate)
        progressBarInstallUpdate.visibility = View.GONE

        val checkmarkInstallUpdate = findViewById<RelativeLayout>(R.id.checkmarkInstallUpdate)
        checkmarkInstallUpdate.visibility = View.VISIBLE

        val progressBarVerifyUpdate = findViewById<ProgressBar>(R.id.progressBarVerifyUpdate)
        progressBarVerifyUpdate.visibility = View.VISIBLE

        val checkmarkVerifyUpdate = findViewById<RelativeLayout>(R.id.checkmarkVerifyUpdate)
        checkmarkVerifyUpdate.visibility = View.GONE
    }

    override fun onFirmwareVerified() {
        showFirmwareUpgradeCompletedView()
    }

    /**
     * Resets all four steps: the connection spinner runs, the other spinners are INVISIBLE
     * (keeping their layout space) and every checkmark is GONE. The upload text returns to its
     * plain label, replacing any percentage, so a retry starts from a clean screen.
     */
    private fun showEstablishingConnectionView() {
        val textViewUploadUpdate = findViewById<TextView>(R.id.textUploadUpdate)
        textViewUploadUpdate.text = getString(R.string.UploadUpdate)

        val progressBarEstablishConnection = findViewById<ProgressBar>(R.id.progressBarEstablishConnection)
        progressBarEstablishConnection.visibility = View.VISIBLE

        val checkmarkEstablishConnection = findViewById<RelativeLayout>(R.id.checkmarkEstablishConnection)
        checkmarkEstablishConnection.visibility = View.GONE

        val progressBarUploadUpdate = findViewById<ProgressBar>(R.id.progressBarUploadUpdate)
        progressBarUploadUpdate.visibility = View.INVISIBLE

        val checkmarkUploadUpdate = findViewById<RelativeLayout>(R.id.checkmarkUploadUpdate)
        checkmarkUploadUpdate.visibility = View.GONE

        val progressBarInstallUpdate = findViewById<ProgressBar>(R.id.progressBarInstallUpdate)
        progressBarInstallUpdate.visibility = View.INVISIBLE

        val checkmarkInstallUpdate = findViewById<RelativeLayout>(R.id.checkmarkInstallUpdate)
        checkmarkInstallUpdate.visibility = View.GONE

        val progressBarVerifyUpdate = findViewById<ProgressBar>(R.id.progressBarVerifyUpdate)
        progressBarVerifyUpdate.visibility = View.INVISIBLE

        val checkmarkVerifyUpdate = findViewById<RelativeLayout>(R.id.checkmarkVerifyUpdate)
        checkmarkVerifyUpdate.visibility = View.GONE
    }

    /**
     * Marks the connection step done and starts the upload spinner, leaving install and verify
     * reset.
     */
    private fun showUploadingFirmwareView() {
        val progressBarEstablishConnection = findViewById<ProgressBar>(R.id.progressBarEstablishConnection)
        progressBarEstablishConnection.visibility = View.GONE

        val checkmarkEstablishConnection = findViewById<RelativeLayout>(R.id.checkmarkEstablishConnection)
        checkmarkEstablishConnection.visibility = View.VISIBLE

        val progressBarUploadUpdate = findViewById<ProgressBar>(R.id.progressBarUploadUpdate)
        progressBarUploadUpdate.visibility = View.VISIBLE

        val checkmarkUploadUpdate = findViewById<RelativeLayout>(R.id.checkmarkUploadUpdate)
        checkmarkUploadUpdate.visibility = View.GONE

        val progressBarInstallUpdate = findViewById<ProgressBar>(R.id.progressBarInstallUpdate)
        progressBarInstallUpdate.visibility = View.INVISIBLE

        val checkmarkInstallUpdate = findViewById<RelativeLayout>(R.id.checkmarkInstallUpdate)
        checkmarkInstallUpdate.visibility = View.GONE

        val progressBarVerifyUpdate = findViewById<ProgressBar>(R.id.progressBarVerifyUpdate)
        progressBarVerifyUpdate.visibility = View.INVISIBLE

        val checkmarkVerifyUpdate = findViewById<RelativeLayout>(R.id.checkmarkVerifyUpdate)
        checkmarkVerifyUpdate.visibility = View.GONE
    }

    /**
     * Shows every step as checked and swaps the skip button for the continue button, which only
     * finishes the activity; the listener is set again on each call.
     */
    fun showFirmwareUpgradeCompletedView() {
        val progressBarEstablishConnection = findViewById<ProgressBar>(R.id.progressBarEstablishConnection)
        progressBarEstablishConnection.visibility = View.GONE

        val checkmarkEstablishConnection = findViewById<RelativeLayout>(R.id.checkmarkEstablishConnection)
        checkmarkEstablishConnection.visibility = View.VISIBLE

        val progressBarUploadUpdate = findViewById<ProgressBar>(R.id.progressBarUploadUpdate)
        progressBarUploadUpdate.visibility = View.GONE

        val checkmarkUploadUpdate = findViewById<RelativeLayout>(R.id.checkmarkUploadUpdate)
        checkmarkUploadUpdate.visibility = View.VISIBLE

        val progressBarInstallUpdate = findViewById<ProgressBar>(R.id.progressBarInstallUpdate)
        progressBarInstallUpdate.visibility = View.GONE

        val checkmarkInstallUpdate = findViewById<RelativeLayout>(R.id.checkmarkInstallUpdate)
        checkmarkInstallUpdate.visibility = View.VISIBLE

        val progressBarVerifyUpdate = findViewById<ProgressBar>(R.id.progressBarVerifyUpdate)
        progressBarVerifyUpdate.visibility = View.GONE

        val checkmarkVerifyUpdate = findViewById<RelativeLayout>(R.id.checkmarkVerifyUpdate)
        checkmarkVerifyUpdate.visibility = View.VISIBLE

        val skipUpdateBtn = findViewById<Button>(R.id.buttonSkipUpdate)
        skipUpdateBtn.visibility = View.GONE

        val doneBtn = findViewById<Button>(R.id.buttonContinue)
        doneBtn.visibility = View.VISIBLE

        findViewById<Button>(R.id.buttonContinue).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v : View) {
                finish()
            }
        })
    }

    /**
     * Cancel only finishes the activity and, unlike the skip path, sends no FIRMWARE_UPDATE_CANCEL
     * to the service.
     */
    override fun onFirmwareUpgradeFailed() {
        val tryAgainListener = object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                tryAgain()
            }
        }

        val cancelListener = object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                finish()
            }
        }

        AlertFactory.showGenericFirmwareUpgradeFailedDialog(
                this,
                tryAgainListener,
                cancelListener)
    }

    /**
     * An installation timeout is handled exactly like a failure.
     */
    override fun onFirmwareInstallationTimeout() {
        onFirmwareUpgradeFailed()
    }

    /**
     * The request is re-sent only when a Bluetooth adapter exists and is on. Otherwise the failure
     * dialog appears again, so the user keeps cycling until Bluetooth is on or they cancel.
     */
    private fun tryAgain() {
        showEstablishingConnectionView()
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null && bluetoothAdapter.state == BluetoothAdapter.STATE_ON) {
            sendMessage(BluetoothMessage.FIRMWARE_UPGRADE_REQUESTED)
        } else {
            onFirmwareUpgradeFailed()
        }
    }

    /**
     * The no-argument Handler uses the creating thread's looper, so handleMessage runs on the
     * activity's UI thread, and the presenter callbacks can touch views.
     */
    inner class IncomingHandler: Handler() {
        override fun handleMessage(msg: Message) {
            // fromInt is used only for this log line, and dispatch compares the raw codes.
            Logger.i(Tag, "Received Message " + BluetoothMessage.fromInt(msg.what))
            when (msg.what) {
                BluetoothMessage.FIRMWARE_CONNECTION_ESTABLISHED.code -> {
                    FirmwareProgressController.establishedConnection()
                }
                BluetoothMessage.FIRMWARE_UPGRADE_IN_PROGRESS.code -> {
                    // arg1 carries the upload percentage, which is passed on unchanged, so 0 and
                    // 100 trigger the step changes in onProgressUpdate.
                    Logger.i(Tag, "Firmware upgrade progress: " + msg.arg1)
                    FirmwareProgressController.updateProgress(msg.arg1)
                }
                BluetoothMessage.FIRMWARE_INSTALLATION_STARTED.code -> {
                    FirmwareProgressController.firmwareInstallationStarted()
                }
                BluetoothMessage.FIRMWARE_INSTALLED_ON_SENSOR_DEVICE.code -> {
                    FirmwareProgressController.firmwareInstalled()
                }
                BluetoothMessage.FIRMWARE_INSTALLATION_VERIFIED.code -> {
                    // Dismissed before reporting verification, so the user cannot cancel an update
                    // that is already verified.
                    skipUpdateAlert?.dismiss()
                    FirmwareProgressController.firmwareVerified()
                }
                BluetoothMessage.FIRMWARE_UPDATE_FAILED.code -> {
                    FirmwareProgressController.firmwareUpgradeFailed()
                }
                BluetoothMessage.FIRMWARE_INSTALLATION_TIMEOUT.code -> {
                    FirmwareProgressController.firmwareInstallationTimeout()
                }
                else -> super.handleMessage(msg)
            }
        }
    }

    /**
     * Leaving the screen is possible only through skip, the failure dialog's cancel, or continue.
     */
    override fun onBackPressed() {
        // Prevent user from pressing back
    }
}
