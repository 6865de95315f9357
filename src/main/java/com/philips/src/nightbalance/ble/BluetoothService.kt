/*
 * Runs one Bluetooth flow at a time for the app: pairing, data synchronization or firmware upload,
 * held in currentFlow and replaced through the switchTo methods. Clients bind, register a reply
 * Messenger and send command codes that IncomingHandler dispatches; results and progress go back
 * to every registered client through propagate. Synchronization repeats itself, since each
 * finished run either schedules the next one on the main-looper handler or retries at once. A
 * broadcast receiver restarts synchronization when Bluetooth comes on and tells clients when it
 * goes off.
 */
package com.philips.src.nightbalance.ble

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.ble.firmware.FirmwareUploadFlow
import com.philips.src.nightbalance.ble.pairing.PairingFlow
import com.philips.src.nightbalance.ble.synchronization.BluetoothFlowResult
import com.philips.src.nightbalance.ble.synchronization.ProgressPropagator
import com.philips.src.nightbalance.ble.synchronization.SynchronizationFlow
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.storage.FirmwareUpgradeQueue
import com.philips.src.nightbalance.storage.SecureStorageManager

import javax.inject.Inject

class BluetoothService : Service(), Propagator {

    private val Tag = BluetoothService::class.java.simpleName

    /**
     * The single active flow. The switchTo methods only reassign it and do not cancel the flow
     * they replace; trySynchronize cancels a previous SynchronizationFlow itself before switching.
     */
    private var currentFlow: BluetoothFlow? = null

    @Inject
    lateinit var therapyDataManager: TherapyDataManager

    @Inject
    lateinit var secureStorageManager: SecureStorageManager

    @Inject
    lateinit var firmwareUpgradeQueue: FirmwareUpgradeQueue

    override fun onBind(intent: Intent): IBinder {
        // Clients talk to the service only by Messages through this binder, never by direct calls.
        return messenger.binder
    }

    /**
     * Built with the no-argument Handler constructor while the service is constructed, so it uses
     * that thread's looper and handles commands one at a time, in order.
     */
    inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            Logger.i(Tag, "Received Message ${BluetoothMessage.fromInt(msg.what)}")

            // Registering the same Messenger twice adds it twice, so it gets every propagated
            // message twice.
            if (msg.what == BluetoothMessage.REGISTER_CLIENT.code) {
                clients.add(msg.replyTo)
            } else if (msg.what == BluetoothMessage.UNREGISTER_CLIENT.code) {
                clients.remove(msg.replyTo)
            } else if (msg.what == BluetoothMessage.START_SCANNING.code) {
                startScanning()
            } else if (msg.what == BluetoothMessage.CANCEL_SCANNING.code) {
                (currentFlow as? PairingFlow)?.cancel()
            } else if (msg.what == BluetoothMessage.START_PAIRING.code) {
                startPairing()
            } else if (msg.what == BluetoothMessage.CANCEL_PAIRING.code) {
                (currentFlow as? PairingFlow)?.cancel()
            } else if (msg.what == BluetoothMessage.FIRMWARE_UPGRADE_REQUESTED.code) {
                // The upload reuses the connection of the running SynchronizationFlow; if another
                // flow is current, the upload gets null instead.
                startFirmwareUpgradeFlow((currentFlow as? SynchronizationFlow)?.lunoaGatt)
            } else if (msg.what == BluetoothMessage.FIRMWARE_UPDATE_DECISION_TIMEOUT.code) {
                (currentFlow as? SynchronizationFlow)?.cancel()
            } else if (msg.what == BluetoothMessage.FIRMWARE_UPDATE_CANCEL.code) {
                (currentFlow as? SynchronizationFlow)?.cancel()
                (currentFlow as? FirmwareUploadFlow)?.cancel()
                // resume synchronizing after the regular interval
                handler.postDelayed({
                    // Whichever flow was running is cancelled, and synchronization resumes after
                    // syncInterval rather than at once.
                    trySynchronize()
                }, syncInterval)
            } else {
                // Unknown codes go to the base Handler.
                super.handleMessage(msg)
            }
        }

        private fun startScanning() {
            val isPaired = isPairedWithLunoa()
            Logger.d(Tag, "Received START_SCANNING with current flow ${currentFlow?.javaClass?.simpleName ?: "null"}, isPaired = $isPaired")

            // Scanning and pairing are only for an unpaired phone; once paired, these commands do
            // nothing.
            if (isPaired) {
                Logger.d(Tag, "Lunoa is paired. Ignoring message")
                return
            }

            // An existing PairingFlow is reused so it keeps its own state; any other flow is
            // replaced by a new PairingFlow.
            if (currentFlow is PairingFlow) {
                (currentFlow as? PairingFlow)?.scanForLunoaDevice()
            } else {
                switchToPairingFlow().scanForLunoaDevice()
            }
        }

        private fun startPairing() {
            val isPaired = isPairedWithLunoa()
            Logger.d(Tag, "Received START_PAIRING with current flow ${currentFlow?.javaClass?.simpleName ?: "null"}, isPaired = $isPaired")

            if (isPaired) {
                Logger.d(Tag, "Lunoa is paired. Ignoring message")
                return
            }

            // Same reuse rule as startScanning; the result is routed to pairingFinished, which may
            // start synchronization.
            if (currentFlow is PairingFlow) {
                (currentFlow as? PairingFlow)?.pairWithLunoa { result ->
                    pairingFinished(result)
                }
            } else {
                switchToPairingFlow().pairWithLunoa { result ->
                    pairingFinished(result)
                }
            }
        }
    }

    /**
     * Declared after IncomingHandler, whose construction needs the outer service instance.
     */
    private val messenger: Messenger = Messenger(IncomingHandler())
    /**
     * Every Messenger in this list gets each propagate call; it is changed only by REGISTER_CLIENT
     * and UNREGISTER_CLIENT.
     */
    val clients = ArrayList<Messenger>()

    /**
     * Holds the delayed synchronization callbacks; onDestroy clears it so none run afterwards.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 3 × 60 × 1000 = 180000 ms, so three minutes between scheduled synchronizations.
     */
    private val syncInterval = 3 * 60 * 1000L

    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        val Tag = "BluetoothStateReceiver"

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                Logger.d(Tag, "BluetoothAdapter updated state received: $state")
                when (state) {
                    BluetoothAdapter.STATE_ON -> {
                        // During a firmware upload, Bluetooth coming back on releases the upload's
                        // connection instead of starting a synchronization.
                        if (currentFlow is FirmwareUploadFlow) {
                            (currentFlow as? FirmwareUploadFlow)?.disposeGatt()
                        } else {
                            trySynchronize()
                        }
                    }

                    BluetoothAdapter.STATE_OFF -> {
                        // Sent with arg1 = -1 through the one-argument propagate.
                        propagate(BluetoothMessage.BLUETOOTH_OFF)
                    }
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        (applicationContext as LunoaApplication).component.inject(this)
        // Injection must come first, because the flow takes the injected secureStorageManager; a
        // pairing flow is the starting state, even for a paired phone.
        currentFlow = PairingFlow(this, secureStorageManager)

        Logger.i(Tag, "OnCreate")

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver(bluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    override fun onDestroy() {
        super.onDestroy()

        Logger.i(Tag, "OnDestroy")
        currentFlow?.cancel()
        unregisterReceiver(bluetoothStateReceiver)
        // A scheduled synchronization must not start a flow in the destroyed service.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.i(Tag, "Bluetooth service is starting. Requesting synchronization")
        trySynchronize()

        // The system does not restart the service by itself after killing it; a later start
        // request calls trySynchronize again.
        return START_NOT_STICKY
    }

    /**
     * Try to start the synchronization flow
     * Does nothing if the phone is not paired with a Lunoa device or Bluetooth is off
     */
    fun trySynchronize() {
        val isPaired = isPairedWithLunoa()
        // A device with no Bluetooth adapter gives null here, which counts as disabled.
        val isBluetoothEnabled = (BluetoothAdapter.getDefaultAdapter()?.state == BluetoothAdapter.STATE_ON)
        Logger.d(Tag, "Trying to synchronize. isPaired: $isPaired, bluetooth enabled: $isBluetoothEnabled")

        if (isPaired && isBluetoothEnabled) {
            (currentFlow as? SynchronizationFlow)?.cancel() // cancel previous attempt
            // The callback keeps the loop going: synchronizationFinished either schedules or
            // starts the next attempt.
            switchToSynchronizationFlow().startDataSynchronization { result ->
                synchronizationFinished(result)
            }
        }
    }

    private fun switchToPairingFlow(): PairingFlow {
        Logger.d(Tag, "Switching to PairingFlow")
        return PairingFlow(this, secureStorageManager).also {
            currentFlow = it
        }
    }

    private fun switchToSynchronizationFlow(): SynchronizationFlow {
        Logger.d(Tag, "Switching to SynchronizationFlow")
        // Each flow gets a new ProgressPropagator on this service, so its progress reaches the
        // same clients.
        return SynchronizationFlow(
            this, secureStorageManager, therapyDataManager, ProgressPropagator(this)
        ).also {
            currentFlow = it
        }
    }

    private fun switchToFirmwareUpgradeFlow(lunoaGatt: LunoaGatt?): FirmwareUploadFlow {
        Logger.d(Tag, "Switching to FirmwareUpgradeFlow")
        return FirmwareUploadFlow(
            this, firmwareUpgradeQueue, secureStorageManager, ProgressPropagator(this), lunoaGatt
        ).also {
            currentFlow = it
        }
    }

    private fun startFirmwareUpgradeFlow(lunoaGatt: LunoaGatt?) {
        val isPaired = isPairedWithLunoa()
        val isBluetoothEnabled = (BluetoothAdapter.getDefaultAdapter()?.state == BluetoothAdapter.STATE_ON)
        Logger.d(Tag, "Trying to upgrade firmware. isPaired: $isPaired, bluetooth enabled: $isBluetoothEnabled")

        if (isPaired && isBluetoothEnabled) {
            // Unlike trySynchronize, the current synchronization flow is not cancelled here; its
            // connection is handed to the upload.
            switchToFirmwareUpgradeFlow(lunoaGatt).startFirmwareUpgrade { result ->
                firmwareUploadFinished(result)
            }
        }
    }

    private fun firmwareUploadFinished(result: BluetoothFlowResult) {
        // The outcome is only logged; no synchronization is scheduled from here.
        if (result == BluetoothFlowResult.FIRMWARE_UPLOADED) {
            Logger.d(Tag, "Firmware upload completed")
        } else {
            Logger.d(Tag, "Firmware upgrade failed at some point")
        }
    }

    /**
     * Handle the result of a synchronization flow
     * On success or exhausted retries, schedule the next synchronization; otherwise retry right away
     */
    private fun synchronizationFinished(result: BluetoothFlowResult) {
        Logger.d(Tag, "Synchronization finished with result $result")
        // SUCCESS or RETRY_FAILED waits 180000 ms, that is 180 seconds, before the next attempt;
        // any other result calls trySynchronize at once, which cancels the old flow and builds a
        // new one.
        if (result == BluetoothFlowResult.SUCCESS || result == BluetoothFlowResult.RETRY_FAILED) {
            Logger.d(Tag, "Scheduling next synchronization after ${syncInterval / 1000} seconds")
            handler.postDelayed({
                trySynchronize()
            }, syncInterval)
        } else {
            trySynchronize()
        }
    }

    /**
     * Callback from the [PairingFlow]
     */
    internal fun pairingFinished(result: BluetoothFlowResult) {
        Logger.d(Tag, "Pairing finished with result $result")
        // Only SUCCESS leads on to synchronization; other results leave the pairing flow in place.
        if (result == BluetoothFlowResult.SUCCESS) { // start synchronization right after pairing
            trySynchronize()
        }
    }


    private fun isPairedWithLunoa(): Boolean {
        // Read from storage on every call, so pairing saved by a flow takes effect on the next
        // check.
        return secureStorageManager.loadBluetoothData().isPaired
    }

    /**
     * -1 fills arg1 when a message carries no value.
     */
    override fun propagate(what: BluetoothMessage) = propagate(what, -1)

    override fun propagate(what: BluetoothMessage, arg: Int) {
        // Each client gets its own copy, because a Message can be queued only once.
        val message = Message.obtain()
        message.what = what.code
        message.arg1 = arg
        for (messenger in clients) {
            // Message.obtain(message) copies what and arg1 into a new Message for each client.
            messenger.send(Message.obtain(message))
        }
    }
}
