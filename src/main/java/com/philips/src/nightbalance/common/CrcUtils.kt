/*
 * Computes two checksums over arrays of unsigned bytes. One is an 8-bit complement of a 5-byte
 * sum. The other is a bitwise 32-bit CRC over inverted leading bytes plus zero padding.
 */
package com.philips.src.nightbalance.common

import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ulong
import unsigned.toUbyte

object CrcUtils {

    /**
     * Uses only bytes 1 to 5; byte 0 and anything past index 5 are ignored. Inputs shorter than 6
     * give 0. For example, bytes 1 to 5 of 1, 2, 3, 4, 5 sum to 15, giving 0xFF - 15 = 0xF0.
     */
    fun calculateCrc(payload: Array<Ubyte>): Ubyte {
        if (payload.size < 6) {
            return 0.toUbyte()
        }

        var sum = Uint(0)

        for (i in 1..5) {
            sum += Uint(payload[i])
        }

        val crc = Uint(0xFF) - (sum and Uint(0xFF))

        return Ubyte(crc)
    }

    /**
     * A 33-bit value whose top bit is bit 32, so the XOR at the overflow check both reduces the
     * register and clears that bit.
     */
    private val polynomial = Ulong(0x1741B8CD7)

    fun calculateCrc32(data: Array<Ubyte>): Ulong {
        var crc = Ulong(0x00000000)
        val dataCopy = data.copyOf()
        // Inverting the first four bytes makes the register start as if preset to all ones; data
        // shorter than four bytes throws an index error.
        dataCopy[0] = dataCopy[0].xor(0xFF)
        dataCopy[1] = dataCopy[1].xor(0xFF)
        dataCopy[2] = dataCopy[2].xor(0xFF)
        dataCopy[3] = dataCopy[3].xor(0xFF)

        // The four zero bytes push every real data bit through the 32-bit register before the
        // result is read.
        val paddedData = dataCopy + arrayOf(0.toUbyte(), 0.toUbyte(), 0.toUbyte(), 0.toUbyte())
        for (b in paddedData) {
            for (i in 7 downTo 0) {
                crc = crc shl 1
                if ((b.toInt() and (1 shl i)) != 0) {
                    crc = crc.or(1L)
                }
                // Bit 32 is set only by the shift just above; XOR with the polynomial drops it, so
                // the register never grows past 32 bits.
                if ((crc and (Ulong(1L) shl 32)) != Ulong(0L)) {
                    crc = crc xor polynomial
                }
            }
        }
        return crc
    }
}
