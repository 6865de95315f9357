// A plain stand-in for the sensor device on Robolectric's Bluetooth shadows: it advertises, bonds,
// serves the FIFO characteristic and answers the app's protocol from its own state.
package stubs.sensor

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.philips.src.nightbalance.common.FileUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

class SensorStub(
    var serial: String = "NB0000000004",
    var firmware: String = "1.3.400",
    var batteryStatus: Int = 1,
    var batteryLevel: Int = 80,
    /** How many seconds the sensor's clock is behind the phone's. */
    var clockBehind: Long = 0,
) {
    /** A run as the sensor stores it; start and end are in the sensor's clock. */
    class Run(
        val runId: Int, val start: Long, val end: Long, val trainingDay: Int = 1,
        val timeUsage: Int = 0, val timeInSupine: Int = 0, val percentageInSupine: Int = 0,
        val percentageOfPositiveRespFeedback: Int = 0, val timeInTraining: Int = 0, val timeUpright: Int = 0,
        val timeNotWearingDetected: Int = 0, val numberOfRawSamplesBlock: Int = 0, val counts: IntArray = IntArray(11),
    )

    val address = "C0:FF:EE:00:00:04"
    val name = "NightBalance $serial"
    val runs = mutableListOf<Run>()
    val runLogs = mutableMapOf<Int, ByteArray>()
    var settings = byteArrayOf(1, 2, 3, 4)
    var diagnose = byteArrayOf(5, 6, 7, 8)
    /** Command codes received, in order; and how many notifications the last reply to each took. */
    val commands = mutableListOf<Int>()
    val notifications = mutableMapOf<Int, Int>()

    /**
     * Connection changes and notifications are posted to the main looper, so under Robolectric
     * they arrive only when that looper runs; Android delivers GATT callbacks on a binder thread
     * by default.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    val device: BluetoothDevice = adapter.getRemoteDevice(address)
    private val statusOnce = mutableMapOf<Int, Int>()
    private var upload = ByteArrayOutputStream()
    private var uploadCrc = 0L
    private var uploadSize = 0
    private var installed: String? = null

    init {
        shadowOf(device).setName(name)
        // The stack starts the bond a pairing asks for; bond() completes it.
        shadowOf(device).setCreatedBond(true)
        shadowOf(device).setGattConnectionInterceptor { gatt -> connect(gatt) }
    }

    /** The next reply to [command] carries [status]. */
    fun failNext(command: Int, status: Int) { statusOnce[command] = status }

    /** The sensor is switched on: active scans whose filter matches see its advertisement. */
    fun advertise() {
        val uuid = UUID.fromString(SERVICE)
        val uuidBytes = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(uuid.leastSignificantBits).putLong(uuid.mostSignificantBits).array()
        val nameBytes = name.toByteArray()
        val record = byteArrayOf(17, 0x07) + uuidBytes + byteArrayOf((nameBytes.size + 1).toByte(), 0x09) + nameBytes
        val result = ScanResult(device, ScanRecord.parseFromBytes(record), -50, System.nanoTime())
        handler.post {
            // Each matching scan gets exactly one result per advertise() call, always tagged
            // CALLBACK_TYPE_ALL_MATCHES whatever callback type the scan asked for, whereas Android
            // keeps reporting while the device advertises and uses the scan's own callback type.
            shadowOf(adapter.bluetoothLeScanner).activeScans
                .filter { s -> s.scanCallback() != null && (s.scanFilters().isEmpty() || s.scanFilters().any { it.matches(result) }) }
                .forEach { it.scanCallback()!!.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        }
    }

    /** The bond is made (the user accepts the pairing request) and announced. */
    fun bond() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        // This replaces the adapter's whole bonded set with this one device, unlike Android, where
        // a new bond is added to the existing ones.
        shadowOf(adapter).setBondedDevices(setOf(device))
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED))
    }

    // A new GATT link: serve the service, relay callbacks (connection changes arrive later, as
    // from a real stack) and answer what the app writes.
    private fun connect(gatt: BluetoothGatt) {
        installed?.let { firmware = it; installed = null }
        val service = BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val fifo = BluetoothGattCharacteristic(UUID.fromString(FIFO),
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE)
        fifo.value = byteArrayOf(0)
        fifo.addDescriptor(BluetoothGattDescriptor(UUID.fromString(CCCD), BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(fifo)
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(service)
        val app = shadow.gattCallback
        var mtu = 23
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) {
                handler.post { app.onConnectionStateChange(g, status, state) }
            }
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
            override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = app.onCharacteristicRead(g, c, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(g, d, status)
            override fun onMtuChanged(g: BluetoothGatt, m: Int, status: Int) { mtu = m; app.onMtuChanged(g, m, status) }
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                app.onCharacteristicWrite(g, c, status)
                val reply = answer(c.value.copyOf())
                val chunks = reply.toList().chunked(mtu - 3).map { it.toByteArray() }
                notifications[reply[2].toInt() and 0xFF] = chunks.size
                chunks.forEach { chunk -> handler.post { c.value = chunk; app.onCharacteristicChanged(g, c) } }
            }
        })
        handler.post { shadow.notifyConnection(address) }
    }

    private fun answer(request: ByteArray): ByteArray {
        val command = request[2].toInt() and 0xFF
        commands += command
        val body = ByteBuffer.wrap(request, 7, request.size - 7).order(ByteOrder.LITTLE_ENDIAN)
        var status = 0
        val payload: ByteArray = when (command) {
            0x01, 0x02 -> ByteArray(0)
            0x03 -> settings
            0x05 -> { val from = body.short.toInt() and 0xFFFF; runs.filter { it.runId >= from }.fold(ByteArray(0)) { a, r -> a + record(r) } }
            0x06 -> runLogs[body.short.toInt() and 0xFFFF] ?: ByteArray(0)
            0x0A -> diagnose
            0x1E -> { uploadCrc = body.int.toLong() and 0xFFFFFFFFL; uploadSize = body.int; upload = ByteArrayOutputStream(); ByteArray(0) }
            0x1F -> { upload.write(request, 7, request.size - 7); ByteArray(0) }
            0x20 -> {
                val image = upload.toByteArray()
                if (image.size == uploadSize && crc32(image) == uploadCrc) installed = FileUtils.loadFirmwareVersion(RuntimeEnvironment.getApplication()).toString()
                else status = 9
                ByteArray(0)
            }
            0x21 -> byteArrayOf(batteryStatus.toByte(), batteryLevel.toByte())
            0x28 -> le(4).putInt((System.currentTimeMillis() / 1000 - clockBehind).toInt()).array()
            0x63 -> identification()
            else -> { status = 5; ByteArray(0) }
        }
        statusOnce.remove(command)?.let { status = it }
        val header = byteArrayOf(0xC0.toByte(), 0x72, command.toByte(), (status shl 4).toByte(), payload.size.toByte(), (payload.size shr 8).toByte(), 0)
        header[6] = (0xFF - ((1..5).sumOf { header[it].toInt() and 0xFF } and 0xFF)).toByte()
        return header + payload
    }

    private fun identification(): ByteArray {
        val (major, minor, build) = firmware.split(".").map { it.toInt() }
        val b = le(49).putShort(minor.toShort()).putShort(major.toShort()).putInt(build)
        b.position(17)
        b.put(serial.toByteArray(Charsets.US_ASCII))
        return b.array()
    }

    private fun record(r: Run): ByteArray {
        val b = le(84).putInt(r.trainingDay).putShort(r.runId.toShort())
        r.counts.forEach { b.putInt(it) }
        listOf(r.start.toInt(), r.end.toInt(), r.timeInTraining, r.timeUpright, r.timeInSupine, r.timeNotWearingDetected, r.numberOfRawSamplesBlock).forEach { b.putInt(it) }
        return b.put(r.percentageInSupine.toByte()).put(r.percentageOfPositiveRespFeedback.toByte()).putInt(r.timeUsage).array()
    }

    private fun le(size: Int) = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)

    companion object {
        const val SERVICE = "2456E1B9-26E2-8F83-E744-F34F01E9D701"
        const val FIFO = "2456E1B9-26E2-8F83-E744-F34F01E9D703"
        private const val CCCD = "00002902-0000-1000-8000-00805f9b34fb"

        /** CRC32, polynomial 0x741B8CD7 MSB-first, init 0xFFFFFFFF, no reflection, no final XOR. */
        fun crc32(data: ByteArray): Long {
            var crc = 0xFFFFFFFFL
            for (byte in data) {
                crc = crc xor ((byte.toLong() and 0xFF) shl 24)
                repeat(8) { crc = (if (crc and 0x80000000L != 0L) (crc shl 1) xor 0x741B8CD7L else crc shl 1) and 0xFFFFFFFFL }
            }
            return crc
        }
    }
}
