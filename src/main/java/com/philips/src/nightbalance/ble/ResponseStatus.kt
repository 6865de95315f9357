/*
 * Status codes carried in the high nibble of header byte 3; fromInt maps a raw code back to its
 * entry and returns null for any code outside 0 to 10.
 */
package com.philips.src.nightbalance.ble

enum class ResponseStatus (val value: Int) {
    none(0),
    noSession(1),
    requestInProgress(2),
    sessionNotAllowed(3),
    otherSessionInProgress(4),
    invalidCommand(5),
    invalidPayload(6),
    unexpectedBlock(7),
    missingBlock(8),
    incorrectCrc(9),
    internalError(10);

    companion object {
        private val map = values().associateBy(ResponseStatus::value)
        fun fromInt(type: Int) = map[type]
    }
}
