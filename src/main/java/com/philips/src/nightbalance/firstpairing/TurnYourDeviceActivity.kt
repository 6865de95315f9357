/*
 * Drives the scanning step that looks for the sensor, using the same Messenger exchange with the
 * Bluetooth service as the pairing screen. On create it wires the back and skip buttons, leaves at
 * once on phones without Bluetooth LE, and otherwise binds to the service. Once connected, it
 * registers as a client and calls requestPermissionOrScan from the base class. A found reply
 * unregisters and moves on to the pairing screen, while a Bluetooth-off reply shows an alert whose
 * retry sends the start-scanning message again.
 */
package com.philips.src.nightbalance.firstpairing

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.ble.BluetoothMessage
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.pairing.BLEScanActivity
import com.philips.src.nightbalance.views.AlertFactory
import kotlinx.android.synthetic.main.activity_turn_on_device.*

open class TurnYourDeviceActivity : BLEScanActivity() {

    private val Tag = TurnYourDeviceActivity::class.java.simpleName
    // Null until the service connects and again after it disconnects; sendMessage drops messages
    // while it is null.
    var bleService: Messenger? = null
    var isBound = false

    override fun onDestroy() {
        super.onDestroy()
        doUnbindService()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_turn_on_device)

        // The synthetic view is null when the layout lacks this button, so the listener is set
        // only when the button exists.
        toolbarBackButton?.let {
            toolbarBackButton.setOnClickListener {
                cancelScan()
                finish()
            }
        }

        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.e(Tag, "Device has no BLE feature")
            finish()
            // Returning before doBindService leaves isBound false, so onDestroy's unbind does
            // nothing; the skip button is also left unwired.
            return;
        }

        skipButton.setOnClickListener {
            showSkipStepAlert()
        }

        doBindService()
    }

    /**
     * Bind to Bluetooth service.
     */
    private fun doBindService() {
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
    private fun doUnbindService() {
        // Runs only after doBindService. After onServiceDisconnected, nothing is sent or unbound.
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
            // bleService is set before sendMessage, which drops messages while it is null.
            bleService = Messenger(service)
            sendMessage(BluetoothMessage.REGISTER_CLIENT)
            isBound = true
            // The permission request or scan starts only once the service is connected and the
            // register message has been sent.
            boundToService()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            bleService = null
            isBound = false
        }
    }

    // Passed as replyTo in sendMessage, so the service's replies reach IncomingHandler on the main
    // thread where it was created.
    val messenger: Messenger = Messenger(IncomingHandler())

    @SuppressLint("HandlerLeak")
    inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            Logger.i(
                Tag,
                "Received Message ${BluetoothMessage.fromInt(msg.what)}"
            )
            when (msg.what) {
                BluetoothMessage.LUNOA_FOUND.code -> {
                    Logger.i(Tag, "Lunoa has been found")
                    // Unregisters before opening the pairing screen, which binds and registers its
                    // own client.
                    sendMessage(BluetoothMessage.UNREGISTER_CLIENT)
                    openPairingToLunoaScreen()
                }
                BluetoothMessage.BLUETOOTH_OFF.code -> {
                    Logger.i(Tag, "Bluetooth switched off")
                    // On Android 10 (API 29, Q) and later the scan is cancelled before the alert;
                    // on earlier versions only the alert shows.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        cancelScan()
                    }
                    showUnableToPairAlert()
                }
                else -> super.handleMessage(msg)
            }
        }
    }

    // Retry sends the start-scanning message rather than restarting the screen; skip goes to
    // skipToMainActivity.
    override fun showUnableToPairAlert() {
        AlertFactory.showDialog(
            this,
            R.string.UnableToPairNotificationTitle,
            R.string.UnableToPairNotification,
            R.string.SkipStep,
            DialogInterface.OnClickListener { _, _ -> skipToMainActivity() },
            R.string.TryAgain,
            DialogInterface.OnClickListener { _, _ -> sendStartScanningMessage() },
            false
        )
    }

    // Cancel, like retry in the unable-to-pair alert, sends the start-scanning message.
    fun showSkipStepAlert() {
        AlertFactory.showDialog(
            this,
            R.string.SkipPairingNotificationTitle,
            R.string.SkipPairingNotification,
            R.string.SkipStep,
            DialogInterface.OnClickListener { _, _ -> skipToMainActivity() },
            R.string.Cancel,
            DialogInterface.OnClickListener { _, _ -> sendStartScanningMessage() },
        )
    }

    override fun sendMessage(what: BluetoothMessage) {
        val msg = Message.obtain()
        msg.what = what.code
        msg.replyTo = messenger
        bleService?.send(msg)
    }

    override fun openPairingToLunoaScreen() {
        val intent = Intent(this, PairingToLunoaActivity::class.java)
        startActivity(intent)
        // Finishing triggers onDestroy, which sends UNREGISTER_CLIENT again if still connected and
        // then unbinds.
        finish()
    }

    // Runs once per connection, right after the register message.
    fun boundToService() {
        requestPermissionOrScan()
    }
}
