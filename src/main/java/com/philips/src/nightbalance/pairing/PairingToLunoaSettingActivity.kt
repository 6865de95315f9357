/*
 * Settings-flow pairing screen that binds to BluetoothService in onCreate and talks to it through
 * Messengers. On connection it registers itself as a client and immediately sends START_PAIRING.
 * Replies reach IncomingHandler through the messenger set as replyTo on each outgoing message.
 * LUNOA_PAIRED hands over to pairWithBackend, while PAIRING_FAILED hides the spinner and offers
 * skip or try again. bleService and isBound hold the connection state that sendMessage and
 * doUnbindService read, and onDestroy unbinds.
 */
package com.philips.src.nightbalance.pairing

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.ble.BluetoothMessage
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory

class PairingToLunoaSettingActivity : PairingActivity() {
    val Tag: String = PairingToLunoaSettingActivity::class.java.simpleName
    /**
     * Null until onServiceConnected and again after a disconnect; while it is null, sendMessage
     * sends nothing and raises no error.
     */
    var bleService: Messenger? = null
    var isBound: Boolean = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Logger.i(Tag, "Bluetooth service connected")
            bleService = Messenger(service)
            // bleService is assigned first because sendMessage reads it; REGISTER_CLIENT carries
            // this screen's messenger as replyTo.
            sendMessage(BluetoothMessage.REGISTER_CLIENT)
            isBound = true
            boundToService()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            Logger.i(Tag, "Bluetooth service disconnected")
            bleService = null
            isBound = false
        }
    }

    /**
     * Its Handler takes the looper of the thread constructing the activity, so replies are handled
     * on the main thread.
     */
    val messenger = Messenger(IncomingHandler())

    inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            Logger.i(Tag, "Received Message ${BluetoothMessage.fromInt(msg.what)}")
            when (msg.what) {
                BluetoothMessage.LUNOA_PAIRED.code -> {
                    Logger.i(Tag, "Lunoa paired")
                    pairWithBackend()
                }
                BluetoothMessage.PAIRING_FAILED.code -> {
                    Logger.i(Tag, "Lunoa pairing failed")
                    showUnableToPairAlert()
                    val progressBar = findViewById<ProgressBar>(R.id.activityIndicator)
                    progressBar.visibility = View.GONE
                }
                else -> {
                    // Other codes go to Handler's default, which does nothing.
                    super.handleMessage(msg)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        doUnbindService()
    }

    fun doBindService() {
        // Bound from here on, even before the connection arrives, so onDestroy unbinds it.
        isBound = bindService(Intent(this, BluetoothService::class.java), connection, Context.BIND_AUTO_CREATE)
        Logger.i(Tag, "Binding BLE service.")
    }

    fun doUnbindService() {
        // isBound is set by a successful bindService, so unbinding runs even if the connection
        // never arrived; UNREGISTER_CLIENT is sent only while a connection is live.
        if (isBound) {
            bleService?.let {
                sendMessage(BluetoothMessage.UNREGISTER_CLIENT)
            }
            unbindService(connection)
            Logger.i(Tag, "Unbinding BLE service")
        }
    }

    override fun sendMessage(what: BluetoothMessage) {
        val message = Message.obtain()
        message.what = what.code
        // replyTo lets the service answer through IncomingHandler.
        message.replyTo = messenger
        bleService?.send(message)
    }

    fun boundToService() {
        sendMessage(BluetoothMessage.START_PAIRING)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        // Replaces the layout set by PairingActivity.onCreate; the views looked up below come from
        // this one.
        setContentView(R.layout.activity_pairing_to_lunoa_setting)
        var toolbar = findViewById<LinearLayout>(R.id.toolbarBackButton)
        toolbar.visibility = View.INVISIBLE
        // Binding starts the pairing chain, since START_PAIRING is sent from onServiceConnected.
        doBindService()

        val progressBar = findViewById<ProgressBar>(R.id.activityIndicator)
        // Tints the spinner with an opaque colour; SRC_ATOP keeps the drawable's shape.
        progressBar.indeterminateDrawable.setColorFilter(Color.argb(255, 34, 80, 95), PorterDuff.Mode.SRC_ATOP)
    }

    override fun showUnableToPairAlert() {
        val skipPairing = DialogInterface.OnClickListener { _, _ ->
            cancelPairingAndFinish()
        }
        val tryAgain = DialogInterface.OnClickListener { _, _ ->
            tryAgain()
        }

        AlertFactory.showDialog(
                this,
                R.string.UnableToPairNotificationTitle,
                R.string.UnableToPairNotification,
                R.string.SkipStep,
                skipPairing,
                R.string.TryAgain,
                tryAgain,
                false)
    }

    private fun cancelPairingAndFinish() {
        // Sends CANCEL_PAIRING only when isPairingOngoing is set, which tryAgain does and
        // boundToService does not.
        cancelPairing()
        finish()
    }

    override fun openSuccessfullyPaired() {
        startActivity(Intent(this, SuccessfullyPairedSettingActivity::class.java))
        finish()
    }
}
