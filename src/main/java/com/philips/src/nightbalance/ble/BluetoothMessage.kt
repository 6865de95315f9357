package com.philips.src.nightbalance.ble

/**
 * Bluetooth messages, identified by their numeric code.
 */
enum class BluetoothMessage(val code: Int) {

    /**
     * The app is ready to receive messages.
     */
    REGISTER_CLIENT(0),

    /**
     * The app isn't ready to receive messages anymore.
     */
    UNREGISTER_CLIENT(100),

    /**
     * The app asks to start pairing procedure.
     */
    START_PAIRING(200),
    /**
     * The app asks to cancel pairing procedure.
     */
    CANCEL_PAIRING(250),
    /**
     * The app asks to start scanning.
     */
    START_SCANNING(300),
    CANCEL_SCANNING(350),
    /**
     * A Lunoa device has been found.
     */
    LUNOA_FOUND(400),
    /**
     * The Lunoa has been paired successfully to a Phone.
     */
    LUNOA_PAIRED(500),
    /**
     * The Lunoa pairing procedure failed.
     */
    PAIRING_FAILED(600),
    /**
     * The bluetooth synchronization process has started.
     */
    SYNCHRONIZATION_STARTED(700),
    /**
     * The bluetooth synchronization process is in progress. There's bluetooth communication with the Lunoa.
     */
    SYNCHRONIZATION_IN_PROGRESS(800),
    /**
     * The Lunoa has been successfully synchronized with the phone and patient run has been generated.
     */
    SYNCHRONIZED_PATIENT_RUN(900),
    /**
     * The synchronization timed out.
     */
    SYNCHRONIZATION_FAILED_TIMEOUT(1000),
    /**
     * Bluetooth has been turned off.
     */
    BLUETOOTH_OFF(1100),
    /**
     * A new firmware has been detected.
     */
    NEW_FIRMWARE_DETECTED(1200),
    /**
     * The user has requested a firmware upgrade.
     */
    FIRMWARE_UPGRADE_REQUESTED(1300),
    /**
     * The connection with lunoa device has been established. Firmware blob can be uploaded.
     */
    FIRMWARE_CONNECTION_ESTABLISHED(1400),
    /**
     * The firmware blob has been uploaded to the sensor device.
     */
    FIRMWARE_UPLOADED(1500),
    /**
     * The firmware has been installed on the sensor device.
     */
    FIRMWARE_INSTALLED_ON_SENSOR_DEVICE(1600),
    /**
     * The firmware installation has been verified.
     */
    FIRMWARE_INSTALLATION_VERIFIED(1700),
    /**
     * A firmware upgrade is in progress.
     */
    FIRMWARE_UPGRADE_IN_PROGRESS(1800),
    /**
     * Firmware installation has started.
     */
    FIRMWARE_INSTALLATION_STARTED(1900),
    /**
     * The firmware update has been cancelled.
     */
    FIRMWARE_UPDATE_CANCEL(2000),
    /**
     * The user didn't respond to the firmware update question in time limit.
     */
    FIRMWARE_UPDATE_DECISION_TIMEOUT(2100),
    /**
     * Firmware installation has failed.
     */
    FIRMWARE_UPDATE_FAILED(2200),
    /**
     * The sensor did not reconnect in time after the firmware upload.
     */
    FIRMWARE_INSTALLATION_TIMEOUT(2300);

    /**
     * Codes must stay unique: associateBy keeps the last constant for a repeated code, so an
     * earlier one becomes unreachable through fromInt.
     */
    companion object {
        /**
         * Built once on first companion use, so lookup is a map get rather than a scan of
         * values().
         */
        private val map = values().associateBy(BluetoothMessage::code)
        /**
         * Returns null for any code with no constant, such as 150; callers must handle that case.
         */
        fun fromInt(type: Int) = map[type]
    }
}
