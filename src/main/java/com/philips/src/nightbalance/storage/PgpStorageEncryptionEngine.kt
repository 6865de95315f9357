/*
 * Encrypts and decrypts strings with a PGP key pair, returning Base64 text. The public and private
 * keys are kept Base64-encoded in SharedPreferences, and the private-key password is kept only as
 * ciphertext from the injected StorageEncryptionEngine. Both encrypt and decrypt first call
 * loadCachesIfNeeded, which either reads the three stored values into memory or, if any is
 * missing, creates a new set through generateKeysIfNeeded. The cached fields are shared state, and
 * loading and generation run under synchronized(this).
 */
package com.philips.src.nightbalance.storage

import android.content.SharedPreferences
import android.util.Base64

import com.philips.src.nightbalance.encryption.PgpUtils
import com.philips.src.nightbalance.encryption.StorageEncryptionEngine
import com.philips.src.nightbalance.logger.Logger

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets

private val TAG = PgpStorageEncryptionEngine::class.java.simpleName

class PgpStorageEncryptionEngine(
    private val sharedPreferences: SharedPreferences,
    private val androidKeyStoreEncryptionEngine: StorageEncryptionEngine,
) : StorageEncryptionEngine {
    /**
     * Preference keys for the encoded public key, encoded private key and encrypted password;
     * stored keys are used only when all three entries exist.
     */
    private val publicKeyId: String = "pgpCipher.pubkey"
    private val privateKeyId: String = "pgpCipher.privkey"
    private val passwordId: String = "pgpCipher.password"
    /**
     * In-memory copies of the stored values; null means not yet loaded, and no shown code resets
     * them.
     */
    private var cachedPublicKey: ByteArray? = null
    private var cachedPrivateKey: ByteArray? = null
    private var cachedPassword: String? = null

    /**
     * Encrypts the UTF-8 bytes with the cached public key; NO_WRAP keeps the Base64 output on a
     * single line.
     */
    override fun encrypt(plainText: String): String {
        Logger.d(TAG, "Encrypting string containing ${plainText.length} characters...")
        val startTime = System.currentTimeMillis()
        loadCachesIfNeeded()
        val byteArrayOutputStream = ByteArrayOutputStream()

        PgpUtils.encrypt(
            ByteArrayInputStream(plainText.toByteArray(StandardCharsets.UTF_8)),
            ByteArrayInputStream(cachedPublicKey),
            byteArrayOutputStream,
        )
        Logger.d(TAG, "Encrypted in ${System.currentTimeMillis() - startTime} ms")
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Reverses encrypt: Base64-decodes with the same flag, decrypts with the private key unlocked
     * by the cached password, and reads the result as UTF-8; the !! throws if no password was
     * cached.
     */
    override fun decrypt(encryptedText: String): String {
        Logger.d(TAG, "Decrypting ${encryptedText.length} characters...")
        val startTime = System.currentTimeMillis()
        loadCachesIfNeeded()
        val byteArrayOutputStream = ByteArrayOutputStream()

        PgpUtils.decrypt(
            cachedPassword!!,
            ByteArrayInputStream(cachedPrivateKey),
            ByteArrayInputStream(Base64.decode(encryptedText, Base64.NO_WRAP)),
            byteArrayOutputStream,
        )
        Logger.d(TAG, "Decrypted in ${System.currentTimeMillis() - startTime} ms")

        return String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8)
    }

    private fun loadCachesIfNeeded() {
        synchronized(this) {
            // Reloads only when at least one cache is still null, so later calls skip preference
            // access and password decryption.
            if (cachedPassword == null || cachedPrivateKey == null || cachedPublicKey == null) {
                val keysAvailable = checkPreferencesContainKeys()
                if (!keysAvailable) {
                    // A missing entry leads to a new key pair, which also fills all three caches.
                    generateKeysIfNeeded()
                } else {
                    val keyPublic = sharedPreferences.getString(publicKeyId, "")
                    val keyPrivate = sharedPreferences.getString(privateKeyId, "")
                    val passwordCiphertext = sharedPreferences.getString(passwordId, "")
                    // The stored password is ciphertext from the injected engine, so it must be
                    // decrypted before it can unlock the private key.
                    cachedPassword = passwordCiphertext?.let { androidKeyStoreEncryptionEngine.decrypt(it) }
                    cachedPublicKey = Base64.decode(keyPublic, Base64.NO_WRAP)
                    cachedPrivateKey = Base64.decode(keyPrivate, Base64.NO_WRAP)
                    Logger.d(TAG, "Keys loaded to cache")
                }
            }
        }
    }

    /**
     * True only when all three entries exist; with just two present it returns false, and
     * generation then overwrites them.
     */
    private fun checkPreferencesContainKeys(): Boolean {
        val keysAvailable =
            sharedPreferences.contains(publicKeyId) &&
                sharedPreferences.contains(privateKeyId) &&
                sharedPreferences.contains(passwordId)

        return keysAvailable
    }

    /**
     * Runs the injected engine's key setup first, because the password is encrypted with that
     * engine further down.
     */
    override fun generateKeysIfNeeded() {
        androidKeyStoreEncryptionEngine.generateKeysIfNeeded()
        synchronized(this) {
            // Checked again inside the lock so concurrent callers do not each create and store a
            // different key pair.
            if (!checkPreferencesContainKeys()) {
                Logger.d(TAG, "Generating new keys")
                val password = PgpUtils.generatePasswordForPrivateKey()
                cachedPassword = password
                val publicKeyBuffer = ByteArrayOutputStream()
                val privateKeyBuffer = ByteArrayOutputStream()

                PgpUtils.generateKeys(
                    "lunoa",
                    password,
                    publicKeyBuffer,
                    privateKeyBuffer,
                )
                cachedPrivateKey = privateKeyBuffer.toByteArray()
                cachedPublicKey = publicKeyBuffer.toByteArray()

                val passwordCiphertext = androidKeyStoreEncryptionEngine.encrypt(password)

                // apply() writes asynchronously, but the caches are already set, so this instance
                // can use the new keys immediately.
                sharedPreferences.edit().apply {
                    putString(publicKeyId, Base64.encodeToString(cachedPublicKey, Base64.NO_WRAP))
                    putString(privateKeyId, Base64.encodeToString(cachedPrivateKey, Base64.NO_WRAP))
                    putString(passwordId, passwordCiphertext)
                    apply()
                }
            }
        }
    }
}
