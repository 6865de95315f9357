@file:JvmName("LunoaProtocolKt")

package com.philips.src.nightbalance.ble

import unsigned.Ubyte

/**
 * Must fit in 4 bits, because it is packed into the high nibble of header byte 1.
 */
val headerLength = Ubyte(7)
/**
 * Every packet starts with this byte, and parsePacket rejects anything else.
 */
val headerToken = Ubyte(192)
