package com.philips.src.nightbalance.encryption

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream

/** OpenPGP round trip: a message encrypted to a freshly generated key decrypts back with its secret key. */
class PgpUtilsTest {
    @Test
    fun encryptsToGeneratedKeyAndDecryptsBack() {
        val publicKey = ByteArrayOutputStream()
        val secretKey = ByteArrayOutputStream()
        PgpUtils.generateKeys("user@example.com", "secret", publicKey, secretKey)

        val encrypted = ByteArrayOutputStream()
        PgpUtils.encrypt("{\"hello\":\"night\"}".byteInputStream(), publicKey.toByteArray().inputStream(), encrypted)
        val decrypted = ByteArrayOutputStream()

        assertTrue(PgpUtils.decrypt("secret", secretKey.toByteArray().inputStream(), encrypted.toByteArray().inputStream(), decrypted))
        assertEquals("{\"hello\":\"night\"}", decrypted.toString("UTF-8"))
    }
}
