/*
 * Holds a three-part firmware version and prints it as major.minor.revision.
 */
package com.philips.src.nightbalance.common

import unsigned.Ushort

data class FirmwareVersion(val major: Ushort, val minor: Ushort, val revision: Int) {
    /**
     * True only when this version is strictly greater than the argument, comparing major, then
     * minor, then revision. 1.2.0 against 1.1.9 is true through minor; equal versions give false.
     */
    fun isHigher(newVersion: FirmwareVersion): Boolean =
        when {
            major > newVersion.major -> true
            major == newVersion.major && minor > newVersion.minor -> true
            major == newVersion.major && minor == newVersion.minor && revision > newVersion.revision -> true
            else -> false
        }

    override fun toString(): String {
        return "$major.$minor.$revision"
    }
}
