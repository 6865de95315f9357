/*
 * Holds the result of one firmware upgrade with its firmware, mobile and error details; an index
 * set after construction is its sole identity for equality and hashing.
 */
package com.philips.src.nightbalance.dto

data class FirmwareUpgradeInfoDto(
    val serialNumber: String,
    val sensorFirmware: String,
    val mobileFirmware: String,
    val mobileVersion: String,
    val mobileDevice: String,
    val success: Boolean,
    val error: String
) {
    /**
     * Not a constructor property, so copy() leaves it null and componentN functions skip it.
     */
    var index: Int? = null
        private set

    fun setIndex(index: Int) {
        this.index = index
    }

    // Equality and hash rely on the index only
    override fun equals(other: Any?): Boolean {
        return if(other == null) false else index == (other as FirmwareUpgradeInfoDto).index
    }

    override fun hashCode(): Int {
        // Every instance whose index is still null hashes to 0 and compares equal to the others.
        return index ?: 0
    }

    override fun toString(): String {
        return "FirmwareUpgradeInfoDto(index='$index', serialNumber='$serialNumber', " +
                "sensorFirmware='$sensorFirmware', mobileFirmware='$mobileFirmware', " +
                "mobileVersion='$mobileVersion', mobileDevice='$mobileDevice', " +
                "success=$success, error='$error')"
    }


}
