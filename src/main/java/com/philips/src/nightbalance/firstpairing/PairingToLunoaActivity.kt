/*
 * Drives the step where the phone pairs with the sensor through the Bluetooth service, talking to
 * it only by Messenger messages. On create the screen binds to the service, and once the
 * connection arrives it registers itself as a client and asks the service to start pairing.
 * Replies reach IncomingHandler through the messenger set as replyTo on every outgoing message. A
 * paired reply hands over to pairWithBackend from the base class, while a failure shows an alert
 * offering to skip or retry; onDestroy unregisters and unbinds.
 */
package com.philips.src.nightbalance.firstpairing

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.view.View
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.ble.BluetoothMessage
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.dashboard.MainActivity
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.pairing.PairingActivity
import com.philips.src.nightbalance.views.AlertFactory
import kotlinx.android.synthetic.main.activity_pairing_to_lunoa.*

class PairingToLunoaActivity : PairingActivity() {
    private val Tag = PairingToLunoaActivity::class.java.simpleName
    // Null until onServiceConnected and again after onServiceDisconnected; sendMessage drops
    // messages while it is null.
    var bleService: Messenger? = null
    var isBound = false

    override fun onDestroy() {
        super.onDestroy()
        doUnbindService()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as LunoaApplication).component.inject(this)

        setContentView(R.layout.activity_pairing_to_lunoa)
        // INVISIBLE hides the button but keeps its space in the toolbar layout.
        toolbarBackButton.visibility = View.INVISIBLE
        activityIndicator.indeterminateDrawable.setColorFilter(
            0x00FFFFFF,
            PorterDuff.Mode.SRC_ATOP
        )
        doBindService()
    }

    /**
     * Bind to Bluetooth service.
     */
    fun doBindService() {
        // Bound from here on, even before the connection arrives, so onDestroy unbinds it.
        isBound = bindService(
            Intent(this, BluetoothService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )
        Logger.i(Tag, "Binding BLE service.")
    }

    /**
     * Unbind from Bluetooth service.
     */
    fun doUnbindService() {
        // Does nothing unless doBindService bound the service. After onServiceDisconnected it is
        // false, so nothing is sent or unbound.
        if (isBound) {
            if (bleService != null) {
                sendMessage(BluetoothMessage.UNREGISTER_CLIENT)
            }
            unbindService(connection)
            Logger.i(Tag, "Unbinding BLE service")
        }
    }

    private val connection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The messenger must exist before the register message, since sendMessage does nothing
            // while bleService is null.
            bleService = Messenger(service)
            sendMessage(BluetoothMessage.REGISTER_CLIENT)
            isBound = true
            // START_PAIRING goes out after REGISTER_CLIENT through the same messenger, so the
            // service receives them in that order.
            boundToService()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            bleService = null
            isBound = false
        }
    }

    // Created with the activity on the main thread, so the handler runs replies on the main looper
    // and may touch views directly.
    val messenger: Messenger = Messenger(IncomingHandler())

    @SuppressLint("HandlerLeak")
    inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            Logger.i(
                Tag,
                "Received Message ${BluetoothMessage.fromInt(msg.what)}"
            )
            when (msg.what) {
                BluetoothMessage.LUNOA_PAIRED.code -> pairWithBackend()
                BluetoothMessage.PAIRING_FAILED.code -> {
                    showUnableToPairAlert()
                    // Only the failure reply hides the spinner; any other code, including unknown
                    // ones, goes to the default Handler behaviour.
                    activityIndicator.visibility = View.GONE
                }
                else -> super.handleMessage(msg)
            }
        }
    }

    override fun sendMessage(what: BluetoothMessage) {
        val msg = Message.obtain()
        msg.what = what.code
        msg.replyTo = messenger
        // Message.obtain takes a pooled message; with no service connected, the safe call drops it
        // without error.
        bleService?.send(msg)
    }

    fun boundToService() {
        sendMessage(BluetoothMessage.START_PAIRING)
    }

    override fun showUnableToPairAlert() {
        AlertFactory.showDialog(
            this,
            R.string.UnableToPairNotificationTitle,
            R.string.UnableToPairNotification,
            R.string.SkipStep,
            DialogInterface.OnClickListener { _, _ -> skipToMainActivity() },
            R.string.TryAgain,
            DialogInterface.OnClickListener { _, _ -> tryAgain() },
            false
        )
    }

    fun skipToMainActivity() {
        // finishAffinity closes this screen and the others of its affinity below it in the task
        // before the main screen starts.
        finishAffinity()
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
    }

    override fun openSuccessfullyPaired() {
        val intent = Intent(this, SuccessfullyPairedActivity::class.java)
        startActivity(intent)
        // Finishing after starting the success screen keeps this screen out of the back stack and
        // triggers onDestroy's unbind.
        finish()
    }
}
