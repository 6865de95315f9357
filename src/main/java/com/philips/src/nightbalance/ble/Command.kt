/*
 * Numeric command codes for request packets, with a reverse lookup from a received code back to
 * its command. fromInt returns null for unknown codes. writeDemoPatientRun and writeDemoRunEvent
 * both use 0x40, and associateBy keeps the last entry for a key, so fromInt(0x40) yields
 * writeDemoRunEvent.
 */
package com.philips.src.nightbalance.ble

enum class Command(val value: Int) {
    startSession(0x01),
    stopSession(0x02),
    getSettings(0x03),
    setSettings(0x04),
    getPatientRun(0x05),
    getPatientRunLog(0x06),
    lastPatientRun(0x07),
    currentPatientRun(0x08),
    getSoftwareLog(0x09),
    getDiagnoseStorage(0x0A),
    getSoftwareVersion(0x0B),
    getAccelerationLogBlock(0x0C),
    getHeartRatesLog(0x0D),
    getRespirationLog(0x0E),
    getVolumeLog(0x0F),
    setReboot(0x10),
    getBatteryInfo(0x11),
    display(0x12),
    startFirmwareUpload(0x1E),
    sendFirmwareBlock(0x1F),
    finishFirmwareUpload(0x20),
    fotaBatteryStatus(0x21),
    getHmac(0x22),
    getDateTime(0x28),
    setDateTime(0x29),
    eraseMemory(0x32),
    clearDevice(0x33),
    writeDemoPatientRun(0x40),
    writeDemoRunEvent(0x40),
    getDeviceIdentification(0x63);

    companion object {
        private val map = values().associateBy(Command::value)
        fun fromInt(type: Int) = map[type]
    }
}
