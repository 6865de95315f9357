/*
 * Runs the Bluetooth pairing step: it binds to BluetoothService and then reacts to the messages
 * the service sends back. onCreate first checks for BLE support and then binds. Once connected,
 * the binder is wrapped in a Messenger, REGISTER_CLIENT is sent with this activity's own messenger
 * as replyTo, and boundToService hands off to the inherited requestPermissionOrScan flow.
 * IncomingHandler either unregisters and moves on to the pairing screen, or reacts to Bluetooth
 * being switched off. The isBound and bleService fields are shared by the connection callbacks,
 * sendMessage and doUnbindService, which onDestroy calls.
 */
package com.philips.src.nightbalance.pairing

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.widget.ImageView
import android.widget.LinearLayout
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.ble.BluetoothMessage
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory

class TurnOnDeviceSettingActivity : BLEScanActivity() {

    val Tag = TurnOnDeviceSettingActivity::class.java.simpleName
    /**
     * Set from bindService's result, set again on connect and cleared on disconnect;
     * doUnbindService reads it to decide whether to unbind.
     */
    var isBound = false
    /**
     * Null until onServiceConnected runs, and null again after a disconnect; while it is null,
     * sendMessage drops messages silently through the ?. call.
     */
    var bleService: Messenger? = null

    val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // This must be assigned before the REGISTER_CLIENT send below, because sendMessage
            // goes through bleService and would otherwise drop the registration.
            bleService = Messenger(service)
            sendMessage(BluetoothMessage.REGISTER_CLIENT)
            isBound = true

            // Service connected. We are allowed to send
            // messages to the service from here on
            boundToService()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            bleService = null
            isBound = false
        }
    }

    /**
     * The no-argument Handler uses the Looper of the thread that constructs it, so replies from
     * the service are handled on the thread that created this activity's messenger.
     */
    inner class IncomingHandler : Handler() {

        override fun handleMessage(msg: Message) {
            Logger.i(Tag, "Received Message ${BluetoothMessage.fromInt(msg.what)}")
            when {
                // UNREGISTER_CLIENT is sent before navigating, so the service stops replying to
                // this messenger; openPairingToLunoaScreen then finishes this activity.
                msg.what == BluetoothMessage.LUNOA_FOUND.code -> {
                    Logger.i(Tag, "Lunoa has been found")
                    sendMessage(BluetoothMessage.UNREGISTER_CLIENT)
                    openPairingToLunoaScreen()
                }

                msg.what == BluetoothMessage.BLUETOOTH_OFF.code -> {
                    Logger.i(Tag, "Bluetooth switched off")
                    // The scan is cancelled here only on API 29 and above; on older versions only
                    // the alert is shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        cancelScan()
                    }
                    showUnableToPairAlert()
                }
                else -> super.handleMessage(msg)
            }
        }
    }

    /**
     * Every outgoing message carries this as replyTo, and that is how the service's replies reach
     * IncomingHandler.
     */
    val messenger = Messenger(IncomingHandler())

    override fun onDestroy() {
        super.onDestroy()
        doUnbindService()
    }

    fun doBindService() {
        // Establish a connection with the service, bound from here on so onDestroy unbinds it.
        isBound = bindService(
            Intent(this@TurnOnDeviceSettingActivity, BluetoothService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )
        Logger.i(Tag, "Binding BLE service.")
    }

    fun doUnbindService() {
        // isBound is true once doBindService has bound and becomes false on disconnect, so
        // unbindService is skipped if no binding was made.
        if (isBound) {
            // If the service never connected, there is no client to unregister, but the binding
            // made by bindService is still released.
            if (bleService != null) {
                sendMessage(BluetoothMessage.UNREGISTER_CLIENT)
            }

            unbindService(connection)

            Logger.i(Tag, "Unbinding BLE service")
        }
    }

    /**
     * A new Message is built on each call, with only the code in what and the reply messenger set.
     */
    override fun sendMessage(what: BluetoothMessage) {
        val message = Message()
        message.what = what.code
        message.replyTo = messenger
        bleService?.send(message)
    }

    override fun showUnableToPairAlert() {
        // The skip button cancels the scan and closes the screen; the try-again button asks for
        // scanning to start again.
        AlertFactory.showDialog(
            this,
            R.string.UnableToPairNotificationTitle,
            R.string.UnableToPairNotification,
            R.string.SkipStep,
            DialogInterface.OnClickListener { _, _ -> cancelScanAndFinish() },
            R.string.TryAgain,
            DialogInterface.OnClickListener { _, _ -> sendStartScanningMessage() },
            false
        )
    }

    override fun openPairingToLunoaScreen() {
        startActivity(
            Intent(
                this@TurnOnDeviceSettingActivity,
                PairingToLunoaSettingActivity::class.java
            )
        )
        // The activity finishes after starting the next screen, so going back does not return to
        // this step.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_turn_on_device_setting)

        findViewById<LinearLayout>(R.id.toolbarBackButton)?.let { toolbarLayout ->
            toolbarLayout.findViewById<ImageView>(R.id.backButton)?.setOnClickListener {
                cancelScanAndFinish()
            }
        }

        // This check runs before binding, so on a device without BLE no binding is made, isBound
        // stays false and onDestroy skips unbinding.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.e(Tag, "Device has no BLE feature")
            finish()
            return
        }

        doBindService()
    }

    fun cancelScanAndFinish() {
        cancelScan()
        finish()
    }

    /**
     * It is called only from onServiceConnected, so permission requests and scanning start only
     * once messages can reach the service.
     */
    fun boundToService() {
        requestPermissionOrScan()
    }

}
