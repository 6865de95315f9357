/*
 * Creates a PGP key pair through PgpUtils, keeps the private key and its password in
 * SecureStorageManager, and returns the public key as Base64. Decryption reads the password and
 * key from an in-memory cache, or from storage when the cache is empty, then passes them to
 * PgpUtils.decrypt. Every read and write of the cache happens under the instance's own lock.
 * Decrypting only works after generateKey has run, or when storage already holds both entries.
 */
package com.philips.src.nightbalance.encryption

import android.util.Base64
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.storage.SecureStorageManager
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

private const val TAG = "PgpTransportEncryption"

/**
 * Storage id for the private-key password; generateKey writes it and loadPassword reads it.
 */
private const val pgpPasswordStorageId = "pgp.password"

private const val pgpPrivateKeyStorageId = "pgp.privateKey"

class PgpTransportEncryptionEngineImpl(private val secureStorage: SecureStorageManager): PgpTransportEncryptionEngine {

    /**
     * Private key bytes, filled by generateKey or lazily by loadPrivateKey, cleared by deleteKeys.
     */
    private var cachedPrivateKey: ByteArray? = null

    private var cachedPassword: String? = null

    override fun generateKey(userId: String): String {
        synchronized(this) {
            Logger.d(TAG, "Generating new PGP keys")
            // Wipes the previous key and password first; calling this inside the lock works
            // because JVM monitors are reentrant.
            deleteKeys()
            val password = PgpUtils.generatePasswordForPrivateKey()
            cachedPassword = password

            val publicKeyBuffer = ByteArrayOutputStream()
            val privateKeyBuffer = ByteArrayOutputStream()
            PgpUtils.generateKeys(userId, password, publicKeyBuffer, privateKeyBuffer)

            // Storage holds strings, so the key bytes are saved as single-line Base64.
            privateKeyBuffer.toByteArray().also { privateKey ->
                cachedPrivateKey = privateKey
                secureStorage.saveStringEncrypted(pgpPasswordStorageId, password)
                secureStorage.saveStringEncrypted(
                    pgpPrivateKeyStorageId,
                    Base64.encodeToString(privateKey, Base64.NO_WRAP)
                )
            }
            Logger.d(TAG, "Done saving PGP private key")
            // The public key is only returned, never stored.
            return Base64.encodeToString(publicKeyBuffer.toByteArray(), Base64.NO_WRAP)
        }
    }

    override fun decrypt(encryptedData: InputStream, output: OutputStream): Boolean {
        Logger.d(TAG, "Decrypting PGP message")
        // Reads the pair under the same lock as generateKey and deleteKeys so both come from one
        // state, while the decryption itself runs unlocked.
        val (password, privateKey) = synchronized(this) {
            loadPassword() to loadPrivateKey()
        }
        return if (password !== null && privateKey !== null) {
            PgpUtils.decrypt(password, privateKey.inputStream(), encryptedData, output)
        } else {
            Logger.d(TAG, "Private key or password could not be loaded")
            false
        }
    }

    /**
     * When storage has no entry, the cache stays null and the next call asks storage again.
     */
    private fun loadPrivateKey(): ByteArray? {
        if (cachedPrivateKey == null) {
            val privateKeyBase64 = secureStorage.getStringDecrypted(
                pgpPrivateKeyStorageId,
            ) ?: return null
            cachedPrivateKey = Base64.decode(privateKeyBase64, Base64.NO_WRAP)
        }
        return cachedPrivateKey
    }

    private fun loadPassword(): String? {
        if (cachedPassword == null) {
            cachedPassword = secureStorage.getStringDecrypted(pgpPasswordStorageId)
        }
        return cachedPassword
    }

    /**
     * Clears memory before storage; generateKey calls this while already holding the lock.
     */
    override fun deleteKeys() {
        synchronized(this) {
            Logger.d(TAG, "Deleting keys and clearing cache")
            cachedPrivateKey = null
            cachedPassword = null
            secureStorage.delete(pgpPasswordStorageId)
            secureStorage.delete(pgpPrivateKeyStorageId)
        }
    }

}
