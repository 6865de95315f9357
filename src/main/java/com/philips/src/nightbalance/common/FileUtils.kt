/*
 * Reads bundled raw resources: the firmware image, its version text and key=value country tables.
 * It also builds the 8-byte header that precedes a firmware upload, from a CRC32 and the image
 * size.
 */
package com.philips.src.nightbalance.common

import android.content.Context

import com.philips.src.nightbalance.R

import java.io.InputStream

import unsigned.Ubyte
import unsigned.Ushort
import unsigned.toUbyte

object FileUtils {
    fun loadRawFile(context: Context): Array<Ubyte> {
        val inputStream: InputStream = context.resources.openRawResource(R.raw.firmware)
        val b = inputStream.use { it.readBytes() }
        return b.map {
            it.toUbyte()
        }.toTypedArray()
    }

    fun loadFirmwareVersion(context: Context): FirmwareVersion {
        return try {
            // Expects major.minor.revision text. Any exception while reading or parsing returns
            // version 0.0.0 instead.
            val parts = context.resources.openRawResource(R.raw.version).use { it.readBytes() }.toString(Charsets.UTF_8).split(".")
            FirmwareVersion(Ushort(parts[0]), Ushort(parts[1]), Integer.parseInt(parts[2]))
        } catch (e: Throwable) {
            FirmwareVersion(Ushort(0.toShort()), Ushort(0.toShort()), 0)
        }
    }

    fun loadCountryMapping(context: Context, rawResourceId: Int): Map<String, String> {
        val mapping = mutableMapOf<String, String>()
        // Each line is split on '='. The key is the text before the first '=' and the value the
        // text up to the next one. A key repeated later overwrites the earlier value.
        context.resources.openRawResource(rawResourceId).use { it.readBytes() }.toString(Charsets.UTF_8).split('\n').forEach {
            val parts = it.split('=')
            mapping[parts[0]] = parts[1]}
        return mapping
    }

    /**
     * Returns the checksum, then the image length, each as four bytes with the low byte first.
     */
    fun createFirmwareUploadPayload(firmware: Array<Ubyte>): Array<Ubyte> {
        val checksum = CrcUtils.calculateCrc32(firmware)
        val fileSize = firmware.size

        return arrayOf(checksum.toUbyte(), checksum.shr(8).and(255L).toUbyte(), checksum.shr(16).and(255L).toUbyte(), checksum.shr(24).and(255L).toUbyte(),
            fileSize.toUbyte(), (fileSize shr 8 and 0xff).toUbyte(), (fileSize shr 16 and 0xff).toUbyte(), (fileSize shr 24 and 0xff).toUbyte())
    }
}
