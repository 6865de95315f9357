/*
 * Encrypts and decrypts strings with an RSA key pair held in the Android KeyStore under a fixed
 * alias, and writes the ciphertext as newline-separated Base64 blocks. encrypt gets the public key
 * through preparePublicKey, which loads the pair or creates it and then caches it. decrypt only
 * loads an existing private key and throws when there is none. The padding (OAEP with SHA-1, or
 * PKCS#1) is chosen at encryption time from the API level and a cipher-type marker in
 * SharedPreferences. Encryption writes that marker and decryption reads it, so decryption uses the
 * padding last used for encryption. generateKeysIfNeeded lets callers create the keys before the
 * first encrypt.
 */
package com.philips.src.nightbalance.encryption

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.philips.src.nightbalance.logger.Logger
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.AlgorithmParameterSpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

/**
 * Key size in bits, used both when generating the key and when deriving RSA_ENCRYPTION_BLOCK_SIZE.
 */
internal const val RSA_KEY_LENGTH = 2048

internal const val RSA_ENCRYPTION_KEY_ALIAS = "LunoaRsaEncryptionKey"

// Key size in bytes minus the OAEP (SHA-1) overhead of 2 * hash length + 2
internal const val RSA_ENCRYPTION_BLOCK_SIZE = (RSA_KEY_LENGTH / 8) - (2 * (160 / 8) + 2)

/**
 * SharedPreferences key that holds the padding type last used for encryption.
 */
internal const val CIPHER_TYPE_KEY = "cipher.used"

internal const val CIPHER_TYPE_M = "M"

internal const val CIPHER_TYPE_PRE_M = "PREM"

@Suppress("ImplicitNullableNothingType")
class RsaStorageEncryptionEngine(
  private val context: Context,
  private val sharedPreferences: SharedPreferences
) : StorageEncryptionEngine {

  private val TAG = "RsaEncryptionEngine"
  /**
   * Both cached keys are read and filled only inside synchronized(this), so concurrent callers
   * load or generate the pair only once.
   */
  private var cachedPrivateKey: PrivateKey? = null
  private var cachedPublicKey: PublicKey? = null

  @Suppress("DEPRECATION")
  override fun encrypt(plainText: String): String {
    Logger.d(TAG, "Encrypting string containing ${plainText.length} characters...")
    val publicKey = preparePublicKey()
    val start = System.currentTimeMillis()
    val cipher = getEncryptionCipherInstance()
    cipher.init(Cipher.ENCRYPT_MODE, publicKey)
    val sw = StringBuffer()
    var bytes = plainText.toByteArray(Charsets.UTF_8)
    // RSA can only encrypt a limited number of bytes at once, so the input is split into blocks
    do {
      // Example: a 500-byte input gives blocks of 214, 214 and 72 bytes, each encrypted on its own
      // and written as one unwrapped Base64 line. An empty input still runs once and gives a
      // single line.
      sw.append(Base64.encodeToString(cipher.doFinal(bytes.take(RSA_ENCRYPTION_BLOCK_SIZE).toByteArray()), Base64.NO_WRAP))
      sw.append("\n")
      bytes = bytes.drop(RSA_ENCRYPTION_BLOCK_SIZE).toByteArray()
    } while (bytes.isNotEmpty())
    Logger.d(TAG, "Encrypted in ${System.currentTimeMillis() - start} ms")
    // trim drops the newline left after the last block.
    return sw.toString().trim()
  }

  @Suppress("DEPRECATION")
  override fun decrypt(encryptedText: String): String {
    Logger.d(TAG, "Decrypting...")
    val privateKey = preparePrivateKey()
    val start = System.currentTimeMillis()
    val cipher = getDecryptionCipherInstance()
    cipher.init(Cipher.DECRYPT_MODE, privateKey)
    // Each line must be one whole ciphertext block as written by encrypt, because Base64 decoding
    // and doFinal work one line at a time.
    val lines = encryptedText.split("\n")
    var allRawBytes = ByteArray(0)
    for (line in lines) {
      val decodedBytes = cipher.doFinal(Base64.decode(line, Base64.DEFAULT))
      allRawBytes += decodedBytes
    }
    // The bytes of all blocks are joined before UTF-8 decoding because a multi-byte character can
    // be split across two blocks.
    val result = String(allRawBytes, Charsets.UTF_8)
    Logger.d(TAG, "Decrypted in ${System.currentTimeMillis() - start} ms")
    return result
  }

  /**
   * Loads or creates the key pair and fills the public-key cache without encrypting anything.
   */
  override fun generateKeysIfNeeded() {
    preparePublicKey()
  }

  private fun preparePublicKey(): PublicKey =
    synchronized(this) {
      if (cachedPublicKey == null) {
        val keyEntry = loadKeysFromKeystore()
        cachedPublicKey = if (keyEntry != null) {
          keyEntry.certificate.publicKey
        } else {
          generateKeyPairInKeystore().public
        }
      }
      cachedPublicKey as PublicKey
    }

  private fun preparePrivateKey(): PrivateKey =
    synchronized(this) {
      if (cachedPrivateKey == null) {
        // A missing entry is not regenerated here, because a new pair could not decrypt data
        // written with the old one.
        val keyEntry = loadKeysFromKeystore() ?: throw MissingPrivateKeyException()
        cachedPrivateKey = keyEntry.privateKey
      }
      cachedPrivateKey as PrivateKey
    }

  private fun loadKeysFromKeystore(): KeyStore.PrivateKeyEntry? {
    val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    // getEntry returns null when the alias is absent, and the nullable cast passes that null
    // through.
    val entry = ks.getEntry(RSA_ENCRYPTION_KEY_ALIAS, null) as KeyStore.PrivateKeyEntry?
    Logger.d(TAG, if (entry != null) "Loaded keys from KeyStore" else "Could not find keys in KeyStore")
    return entry
  }

  private fun generateKeyPairInKeystore(): KeyPair {
    val start = System.currentTimeMillis()
    // On API 23+ the key is limited to OAEP padding with SHA-1, matching the cipher that
    // getEncryptionCipherInstance picks on those devices.
    val spec: AlgorithmParameterSpec = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Logger.d(TAG, "Generating KeyPair using API 23+...")
      val builder = KeyGenParameterSpec.Builder(
        RSA_ENCRYPTION_KEY_ALIAS,
        KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
      )
      builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
      builder.setDigests(KeyProperties.DIGEST_SHA1)
      builder.setKeySize(RSA_KEY_LENGTH)
      builder.build()
    } else {
      Logger.d(TAG, "Generate KeyPair using API <23...")
      // On older APIs the spec needs a self-signed certificate, which gets serial 1 and a validity
      // of ten years from now.
      val start = Calendar.getInstance()
      val end = Calendar.getInstance()
      end.add(Calendar.YEAR, 10)
      KeyPairGeneratorSpec.Builder(context).apply {
        setAlias(RSA_ENCRYPTION_KEY_ALIAS)
        setSubject(X500Principal("CN=$RSA_ENCRYPTION_KEY_ALIAS, OU=${context.packageName}"))
        setKeySize(RSA_KEY_LENGTH)
        setSerialNumber(BigInteger.ONE)
        setStartDate(start.time)
        setEndDate(end.time)
      }.build()
    }
    // The AndroidKeyStore provider stores the generated pair under the alias, where
    // loadKeysFromKeystore finds it later.
    val kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
    kpg.initialize(spec)
    val keyPair = kpg.generateKeyPair()
    Logger.d(TAG, "KeyPair generated in ${System.currentTimeMillis() - start} ms")
    return keyPair
  }

  @Suppress("DEPRECATION")
  private fun getEncryptionCipherInstance(): Cipher {
    return when {
      // Data stored with PKCS#1 before an upgrade to API 23 keeps that padding, because decrypt
      // reads every stored value with the one cipher type remembered here.
      (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
          sharedPreferences.getString(CIPHER_TYPE_KEY, CIPHER_TYPE_M) == CIPHER_TYPE_M) -> {
        rememberCipherType(CIPHER_TYPE_M)
        Cipher.getInstance(
          KeyProperties.KEY_ALGORITHM_RSA + "/" +
              KeyProperties.BLOCK_MODE_ECB + "/" +
              "OAEPWithSHA-1AndMGF1Padding"
        )
      }
      else -> {
        rememberCipherType(CIPHER_TYPE_PRE_M)
        Cipher.getInstance(
          KeyProperties.KEY_ALGORITHM_RSA + "/" +
              KeyProperties.BLOCK_MODE_ECB + "/" +
              KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1
        )
      }
    }
  }

  /**
   * apply() updates the in-memory preferences at once and writes them to disk in the background.
   */
  private fun rememberCipherType(cipherType: String) {
    val editor = sharedPreferences.edit()
    editor.putString(CIPHER_TYPE_KEY, cipherType)
    editor.apply()
  }

  @Suppress("DEPRECATION")
  private fun getDecryptionCipherInstance(): Cipher {
    // With no stored marker, decryption assumes the padding that encryption would pick on this API
    // level.
    val defaultCipherType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) CIPHER_TYPE_M else CIPHER_TYPE_PRE_M
    val cipherTypeUsed = sharedPreferences.getString(CIPHER_TYPE_KEY, defaultCipherType)
    val transformation = when (cipherTypeUsed) {
      CIPHER_TYPE_M -> KeyProperties.KEY_ALGORITHM_RSA + "/" +
          KeyProperties.BLOCK_MODE_ECB + "/" +
          "OAEPWithSHA-1AndMGF1Padding"
      else -> KeyProperties.KEY_ALGORITHM_RSA + "/" +
          KeyProperties.BLOCK_MODE_ECB + "/" +
          KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1
    }
    return Cipher.getInstance(transformation)
  }
}
