package com.philips.src.nightbalance.dashboard

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

import androidx.appcompat.app.AlertDialog

import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.ble.BluetoothMessage
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.ota.DownloadingSoftwareActivity
import com.philips.src.nightbalance.views.AlertFactory

open class FotaListener : DisposableActivity() {

    private var firmwareUpdateDialog: AlertDialog? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * 4 * 60 * 1_000 = 240000 ms, a four-minute window for the user to answer the firmware dialog.
     */
    private val userDecisionMakingTimeout: Long = 4 * 60 * 1_000
    private val Tag: String = FotaListener::class.java.simpleName

    // Messenger for communicating with the service.
    var bleService: Messenger? = null
    private val messenger = Messenger(IncomingHandler())
    var isBound: Boolean = false
    fun onFirmwareUpgradeNeeded() {
        Logger.d(NightFragment::class.java.simpleName, "onFirmwareUpgradeNeeded")

        // Acts only when a dialog was created; it dismisses it, tells the service the decision
        // timed out, then shows the timeout notice.
        val timeoutRunnable = Runnable {
            firmwareUpdateDialog?.apply {
                dismiss()
                // A user decision is needed to proceed. Report that the decision timed out
                sendMessage(BluetoothMessage.FIRMWARE_UPDATE_DECISION_TIMEOUT)
                AlertFactory.createTimeoutDialog(this@FotaListener).show()
            }
        }

        val acceptButtonListener = DialogInterface.OnClickListener { _, _ ->
            handler.removeCallbacks(timeoutRunnable)
            // Switch over to downloads
            val intent: Intent = Intent(this@FotaListener, DownloadingSoftwareActivity::class.java)
            this@FotaListener.startActivity(intent)
        }

        val declineButtonListener = DialogInterface.OnClickListener { _, _ ->
            handler.removeCallbacks(timeoutRunnable)
        }

        // The timeout is armed before the dialog is shown; both buttons cancel it, so it fires
        // only if the user never answers.
        handler.postDelayed(timeoutRunnable, userDecisionMakingTimeout)
        firmwareUpdateDialog = AlertFactory.createNewFirmwareAvailableDialog(this, acceptButtonListener, declineButtonListener)
        firmwareUpdateDialog?.show()
    }

    fun sendMessage(what: BluetoothMessage) {
        val msg = Message.obtain()
        msg.what = what.code
        // replyTo lets the service send its messages back to this activity's IncomingHandler.
        msg.replyTo = messenger
        // With no bound service the message is dropped without error.
        bleService?.apply {
            send(msg)
        }
    }

    override fun onResume() {
        super.onResume()
        // Bind to the BLE service; the client registers once connected. Bound from here on, so
        // onPause unbinds even before the connection arrives.
        isBound = bindService(Intent(this, BluetoothService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    /*
     * Unbind  BLE service
     */
    override fun onPause() {
        super.onPause()
        if (isBound) {
            bleService?.let {
                // Unregister while the binding still exists so the service stops addressing this
                // client before unbinding.
                sendMessage(BluetoothMessage.UNREGISTER_CLIENT)
            }
            unbindService(connection)
            isBound = false
            bleService = null
            Logger.i(Tag, "Unbinding BLE service")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The firmware question and its timeout end with the activity.
        handler.removeCallbacksAndMessages(null)
        firmwareUpdateDialog?.dismiss()
    }

    /*
    * Class for interacting with the main interface of the service.
    */
    val connection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Called when the connection with the service has been established;
            // wrap the binder in a Messenger and register as a client.
            bleService = Messenger(service)
            sendMessage(BluetoothMessage.REGISTER_CLIENT)
            isBound = true
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // Called when the connection with the service has been
            // unexpectedly lost.
            bleService = null
            isBound = false
        }
    }

    /**
     * Handler for messages received from the service.
     */
    inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            Logger.i(Tag, "Received Message ${BluetoothMessage.fromInt(msg.what)}")
            // Only the new-firmware notice triggers the prompt; other messages are just logged.
            if (msg.what == BluetoothMessage.NEW_FIRMWARE_DETECTED.code) {
                Logger.i(Tag, "Sensor device has old firmware: " + msg.arg1)
                onFirmwareUpgradeNeeded()
            }
        }
    }
}
