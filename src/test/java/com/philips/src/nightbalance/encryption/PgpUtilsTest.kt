/*
 * Round-trips a small JSON message through PgpUtils key generation, encryption and decryption.
 * Keys are written into in-memory streams and read back as byte arrays. A second test checks that
 * decryption reports failure when the secret key does not match the recipient key.
 */
package com.philips.src.nightbalance.encryption

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream

/** OpenPGP round trip: a message encrypted to a freshly generated key decrypts back with its secret key. */
class PgpUtilsTest {
    @Test
    fun encryptsToGeneratedKeyAndDecryptsBack() {
        val publicKey = ByteArrayOutputStream()
        val secretKey = ByteArrayOutputStream()
        // The passphrase given here protects the secret key, and decrypt must be given the same
        // passphrase to unlock it.
        PgpUtils.generateKeys("user@example.com", "secret", publicKey, secretKey)

        val encrypted = ByteArrayOutputStream()
        PgpUtils.encrypt("{\"hello\":\"night\"}".byteInputStream(), publicKey.toByteArray().inputStream(), encrypted)
        val decrypted = ByteArrayOutputStream()

        // decrypt reports success through its Boolean result and writes the plaintext into the
        // output stream.
        assertTrue(PgpUtils.decrypt("secret", secretKey.toByteArray().inputStream(), encrypted.toByteArray().inputStream(), decrypted))
        assertEquals("{\"hello\":\"night\"}", decrypted.toString("UTF-8"))
    }

    @Test
    fun messageForAnotherKeyIsNotDecrypted() {
        val publicKey = ByteArrayOutputStream()
        PgpUtils.generateKeys("user@example.com", "secret", publicKey, ByteArrayOutputStream())
        val otherSecretKey = ByteArrayOutputStream()
        // The second key pair uses the same passphrase, so the failure below comes from the key
        // mismatch and not from a wrong passphrase.
        PgpUtils.generateKeys("other@example.com", "secret", ByteArrayOutputStream(), otherSecretKey)

        val encrypted = ByteArrayOutputStream()
        PgpUtils.encrypt("{}".byteInputStream(), publicKey.toByteArray().inputStream(), encrypted)

        // A message for another key makes decrypt return false instead of throwing.
        assertFalse(PgpUtils.decrypt("secret", otherSecretKey.toByteArray().inputStream(), encrypted.toByteArray().inputStream(), ByteArrayOutputStream()))
    }
}
