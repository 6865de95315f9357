/*
 * Contract for turning strings into stored ciphertext and back, plus key setup.
 */
package com.philips.src.nightbalance.encryption

interface StorageEncryptionEngine {
  fun encrypt(plainText: String): String
  fun decrypt(encryptedText: String): String
  fun generateKeysIfNeeded()
}
