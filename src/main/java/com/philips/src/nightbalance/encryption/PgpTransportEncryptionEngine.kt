/*
 * Contract for a PGP engine that creates a key pair, decrypts streamed messages and discards its
 * keys.
 */
package com.philips.src.nightbalance.encryption

import java.io.InputStream
import java.io.OutputStream

interface PgpTransportEncryptionEngine {
    fun generateKey(userId: String): String
    fun decrypt(encryptedData: InputStream, output: OutputStream): Boolean
    fun deleteKeys()
}
