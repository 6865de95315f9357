/*
 * Packet kind codes, with a reverse lookup that returns null for unknown values.
 */
package com.philips.src.nightbalance.ble

enum class CommandType(val value: Int) {
    request(0x01),
    response(0x02),
    responseArray(0x03);

    companion object {
        private val map = values().associateBy(CommandType::value)
        fun fromInt(type: Int) = map[type]
    }
}
