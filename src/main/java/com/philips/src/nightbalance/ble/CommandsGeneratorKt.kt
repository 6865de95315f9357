@file:JvmName("CommandsGeneratorKt")

package com.philips.src.nightbalance.ble

import java.nio.ByteBuffer
import java.nio.ByteOrder

import unsigned.Ubyte

/**
 * Always two bytes, low byte first. For example, 300 (0x012C) gives [0x2C, 0x01].
 */
fun Short.toByteArray(): ByteArray {
    val buffer = ByteBuffer.allocate(java.lang.Short.BYTES).order(ByteOrder.LITTLE_ENDIAN)
    buffer.putShort(this)
    return buffer.array()
}

/**
 * Same length and order as the source; each signed byte is wrapped as is.
 */
fun ByteArray.toUbyteArray(): Array<Ubyte> {
    return Array<Ubyte>(size) { Ubyte(this[it]) }
}

fun Array<Ubyte>.toByteArray(): ByteArray {
    val data = ByteArray(size)
    for (i in 0 until size) {
        data[i] = this[i].byteValue()
    }
    return data
}
