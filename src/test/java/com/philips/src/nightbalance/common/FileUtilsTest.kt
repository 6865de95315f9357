/*
 * Checks two FileUtils helpers. The first is the 8-byte firmware upload header, compared against a
 * CRC that is computed here bit by bit. The second is the country-to-URL mapping read from a raw
 * resource, compared with the country list that ChooseCountryOfResidenceActivity holds.
 */
package com.philips.src.nightbalance.common

import com.philips.src.nightbalance.AppTest
import com.philips.src.nightbalance.ChooseCountryOfResidenceActivity
import com.philips.src.nightbalance.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStub
import unsigned.toUbyte

/** Firmware upload header (CRC32 + size) and the country -> server URL mapping. */
@RunWith(RobolectricTestRunner::class)
class FileUtilsTest : AppTest() {
    /** CRC32 per the sensor: poly 0x741B8CD7 MSB-first, init 0xFFFFFFFF, no reflection, no final XOR. */
    private fun crc32(data: ByteArray): Long {
        // Each byte is XORed into the top 8 bits and shifted out MSB-first. The mask keeps the
        // Long at 32 bits after every shift.
        var crc = 0xFFFFFFFFL
        for (b in data) {
            crc = crc xor ((b.toLong() and 0xFF) shl 24)
            repeat(8) { crc = if (crc and 0x80000000L != 0L) ((crc shl 1) xor 0x741B8CD7L) and 0xFFFFFFFFL else (crc shl 1) and 0xFFFFFFFFL }
        }
        return crc
    }

    @Test
    fun firmwareUploadPayloadIsCrc32AndSizeLittleEndian() {
        val firmware = "123456789".toByteArray()
        val crc = crc32(firmware)
        // Low byte first: the four CRC bytes, then the size 9 as four little-endian bytes, each
        // masked to 0..255.
        val expected = listOf(crc, crc shr 8, crc shr 16, crc shr 24, 9L, 0L, 0L, 0L).map { (it and 0xFF).toInt() }
        val payload = FileUtils.createFirmwareUploadPayload(firmware.map { it.toUbyte() }.toTypedArray())
        assertEquals(expected, payload.map { it.toInt() })
    }

    @Test
    fun countryMappingCoversEveryCountryOfTheCountryScreen() {
        val mapping = FileUtils.loadCountryMapping(app, R.raw.country_urls)
        // Each country maps to a local port: BASE_PORT plus the country's index in
        // BackendStub.COUNTRIES.
        assertEquals("http://127.0.0.1:${BackendStub.BASE_PORT + BackendStub.COUNTRIES.indexOf("AT")}/", mapping["AT"])
        val screen = Robolectric.buildActivity(ChooseCountryOfResidenceActivity::class.java).setup().get()
        @Suppress("UNCHECKED_CAST")
        val countries = ChooseCountryOfResidenceActivity::class.java.getDeclaredField("countries")
            .apply { isAccessible = true }.get(screen) as List<CountryOfResidence>
        assertEquals(emptyList<String>(), countries.map { it.code }.filter { it !in mapping })
    }
}
