@file:JvmName("RsaStorageEncryptionEngineKt")

package com.philips.src.nightbalance.encryption

/**
 * At 2048 bits each RSA block is 256 bytes, so each plaintext block carries 256 - 42 = 214 bytes.
 */
internal const val RSA_KEY_LENGTH = 2048

internal const val RSA_ENCRYPTION_KEY_ALIAS = "LunoaRsaEncryptionKey"

// Key size in bytes minus the OAEP (SHA-1) overhead of 2 * hash length + 2
internal const val RSA_ENCRYPTION_BLOCK_SIZE = (RSA_KEY_LENGTH / 8) - (2 * (160 / 8) + 2)

internal const val CIPHER_TYPE_KEY = "cipher.used"

internal const val CIPHER_TYPE_M = "M"

internal const val CIPHER_TYPE_PRE_M = "PREM"
