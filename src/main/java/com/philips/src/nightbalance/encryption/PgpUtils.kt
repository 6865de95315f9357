/*
 * Wraps SpongyCastle OpenPGP calls to create an RSA key pair, encrypt a stream to a public key and
 * decrypt it with a password-protected secret key. generateKeys writes a public ring and a secret
 * ring. The ring's encryption subkey is the one that getPGPPublicKeyForEncryption later selects by
 * its RSA_ENCRYPT algorithm tag. encrypt first compresses the whole input into a literal-data
 * packet held in memory, then wraps it in AES-256 with an integrity packet. decrypt unwinds those
 * layers and rejects data that lacks a passing integrity check. Unlocked private keys are kept in
 * a process-wide map keyed by key ID, so later decrypts for the same key skip the password step.
 */
package com.philips.src.nightbalance.encryption

import android.util.Base64
import com.philips.src.nightbalance.logger.Logger
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.math.BigInteger
import java.security.SecureRandom
import java.util.Date
import java.util.HashMap
import org.spongycastle.bcpg.CompressionAlgorithmTags
import org.spongycastle.bcpg.HashAlgorithmTags
import org.spongycastle.bcpg.PublicKeyAlgorithmTags
import org.spongycastle.bcpg.sig.Features
import org.spongycastle.bcpg.sig.KeyFlags
import org.spongycastle.crypto.generators.RSAKeyPairGenerator
import org.spongycastle.crypto.params.RSAKeyGenerationParameters
import org.spongycastle.openpgp.PGPCompressedData
import org.spongycastle.openpgp.PGPCompressedDataGenerator
import org.spongycastle.openpgp.PGPEncryptedData
import org.spongycastle.openpgp.PGPEncryptedDataGenerator
import org.spongycastle.openpgp.PGPEncryptedDataList
import org.spongycastle.openpgp.PGPException
import org.spongycastle.openpgp.PGPKeyRingGenerator
import org.spongycastle.openpgp.PGPLiteralData
import org.spongycastle.openpgp.PGPLiteralDataGenerator
import org.spongycastle.openpgp.PGPObjectFactory
import org.spongycastle.openpgp.PGPPrivateKey
import org.spongycastle.openpgp.PGPPublicKey
import org.spongycastle.openpgp.PGPPublicKeyEncryptedData
import org.spongycastle.openpgp.PGPPublicKeyRing
import org.spongycastle.openpgp.PGPSecretKeyRingCollection
import org.spongycastle.openpgp.PGPSignature
import org.spongycastle.openpgp.PGPSignatureSubpacketGenerator
import org.spongycastle.openpgp.PGPUtil
import org.spongycastle.openpgp.operator.PGPDigestCalculator
import org.spongycastle.openpgp.operator.bc.BcKeyFingerprintCalculator
import org.spongycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder
import org.spongycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder
import org.spongycastle.openpgp.operator.bc.BcPGPContentSignerBuilder
import org.spongycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder
import org.spongycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider
import org.spongycastle.openpgp.operator.bc.BcPGPKeyPair
import org.spongycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory
import org.spongycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator

private const val TAG = "PgpUtils"

class PgpUtils {
    companion object {
        /**
         * Shared by every decrypt call for the life of the process, mapping an OpenPGP key ID to
         * its unlocked private key. A hit is used without checking passwordOfPrivateKey again, and
         * nothing here ever removes an entry.
         */
        private val cachedPrivateKeys = HashMap<Long, PGPPrivateKey>()

        /**
         * Builds a signing primary key plus an encryption subkey through generateKeyRingGenerator
         * and writes both rings in binary form. Both streams are closed here, so callers cannot
         * write to them afterwards. The secret ring is locked with password, which decrypt later
         * needs as passwordOfPrivateKey; generatePasswordForPrivateKey can supply one. Exceptions
         * from key generation reach the caller unchanged.
         */
        fun generateKeys(
            userId: String,
            password: String,
            publicKeyOut: OutputStream,
            privateKeyOut: OutputStream
        ) {
            Logger.d(TAG, "Generating keys...")
            val startTime = System.currentTimeMillis()
            val pass = password.toCharArray()
            val pgpKeyRingGenerator = generateKeyRingGenerator(userId, pass)
            pgpKeyRingGenerator.generatePublicKeyRing().encode(publicKeyOut)
            pgpKeyRingGenerator.generateSecretKeyRing().encode(privateKeyOut)
            publicKeyOut.close()
            privateKeyOut.close()
            Logger.d(TAG, "Keys generated in " + (System.currentTimeMillis() - startTime) + " ms")
        }

        /**
         * Encrypt the data in input, using the public key read from publicKey. Write
         * out to output.
         */
        fun encrypt(
            input: InputStream,
            publicKey: InputStream,
            output: OutputStream
        ) {
            // Always requests an integrity packet, which decrypt insists on; data encrypted
            // without one would be rejected there.
            encrypt(input, true, publicKey, output)
        }

        /**
         * Encrypt the data in inputStream, using the public key read from publicKey. Write
         * out to out.
         */
        @Throws(IOException::class, PGPException::class)
        private fun encrypt(
            inputStream: InputStream,
            withIntegrityCheck: Boolean,
            publicKey: InputStream,
            out: OutputStream
        ) {
            Logger.d(TAG, "Encrypting...")
            val startTime = System.currentTimeMillis()

            // Compress before encrypting
            val compressedData = compressData(inputStream)
            // AES-256 protects the payload under a session key drawn from a new SecureRandom on
            // each call.
            val dataEncryptorBuilder =
                BcPGPDataEncryptorBuilder(PGPEncryptedData.AES_256)
            // With true, the output carries a modification detection code, which decrypt checks
            // after reading the plaintext.
            dataEncryptorBuilder.setWithIntegrityPacket(withIntegrityCheck)
            dataEncryptorBuilder.setSecureRandom(SecureRandom())

            // The recipient key is parsed here, before anything is written to out, so a malformed
            // key stream fails with out still untouched.
            val encGen = getPGPEncryptedDataGenerator(publicKey, dataEncryptorBuilder)

            // Encrypt
            val encryptedOut = encGen.open(out, compressedData.size.toLong())
            // Opening with the exact compressed length lets the generator write a definite-length
            // packet. That is why compressData buffers the entire input in memory first, so memory
            // use grows with input size.
            encryptedOut.write(compressedData)
            // Closing the returned stream finishes the encrypted packet, including the integrity
            // trailer, before the generator itself is closed.
            encryptedOut.close()
            encGen.close()

            Logger.d(TAG, "Encrypted in " + (System.currentTimeMillis() - startTime) + " ms")
        }

        /**
         * Returns true when no IOException or PGPException occurs and false after logging one.
         * Plaintext is written to output before the integrity checks run, so a false result can
         * come after output has already received bytes.
         */
        fun decrypt(
            passwordOfPrivateKey: String,
            privateKey: InputStream,
            encryptedData: InputStream,
            output: OutputStream
        ): Boolean {

            Logger.d(TAG, "Decrypting...")
            val startTime = System.currentTimeMillis()

            var result = true

            // Built outside the try, so an unreadable secret-key stream throws to the caller
            // instead of producing false. getDecoderStream accepts armored or binary input,
            // including the binary rings written by generateKeys.
            val pgpSecretKeyRingCollection = PGPSecretKeyRingCollection(
                PGPUtil.getDecoderStream(privateKey),
                BcKeyFingerprintCalculator()
            )

            try {
                val stream = PGPUtil.getDecoderStream(encryptedData)
                val pgpObjectFactory = PGPObjectFactory(
                    stream,
                    BcKeyFingerprintCalculator()
                )

                // The first packet may be something other than the encrypted-data list, such as an
                // OpenPGP marker packet, so one more object is read in that case; if that second
                // object is not a list either, the cast throws.
                val firstObject = pgpObjectFactory.nextObject()
                val pgpEncryptedDataList: PGPEncryptedDataList =
                    if (firstObject is PGPEncryptedDataList) firstObject else pgpObjectFactory.nextObject() as PGPEncryptedDataList

                var privateKey: PGPPrivateKey? = null
                var publicKeyEncryptedData: PGPPublicKeyEncryptedData? = null
                val encryptedDataObjects = pgpEncryptedDataList.encryptedDataObjects
                // Stops at the first entry whose key ID is cached or found in the secret ring,
                // skipping entries for other recipients. Example: a message for keys A and B, with
                // only B in the ring, tries A, finds nothing, then unlocks B.
                while (privateKey == null && encryptedDataObjects.hasNext()) {
                    publicKeyEncryptedData =
                        encryptedDataObjects.next() as PGPPublicKeyEncryptedData?
                    if (publicKeyEncryptedData != null) {
                        if (cachedPrivateKeys.containsKey(publicKeyEncryptedData.keyID)) {
                            // Cache hit
                            privateKey = cachedPrivateKeys[publicKeyEncryptedData.keyID]
                        } else {
                            // A wrong password makes extractPrivateKey throw PGPException, which
                            // the catch below turns into false, and nothing is cached.
                            val pbeSecretKeyDecryptor =
                                BcPBESecretKeyDecryptorBuilder(
                                    BcPGPDigestCalculatorProvider()
                                ).build(passwordOfPrivateKey.toCharArray())
                            val pgpSecretKey =
                                pgpSecretKeyRingCollection.getSecretKey(publicKeyEncryptedData.keyID)
                            if (pgpSecretKey != null) {
                                privateKey = pgpSecretKey.extractPrivateKey(pbeSecretKeyDecryptor)
                                // Cache extracted private key
                                cachedPrivateKeys[publicKeyEncryptedData.keyID] = privateKey
                            }
                        }
                    }
                }

                // No recipient key in the ring, or an empty list, fails the decryption.
                if (privateKey == null) {
                    throw PGPException("No secret key for the encrypted data")
                }
                val publicKeyDataDecryptorFactory =
                    BcPublicKeyDataDecryptorFactory(
                        privateKey
                    )
                // This is the entry chosen by the loop above, whose key was found.
                val dataStream = publicKeyEncryptedData!!.getDataStream(publicKeyDataDecryptorFactory)
                var objectFactory = PGPObjectFactory(
                    dataStream,
                    BcKeyFingerprintCalculator()
                )
                var message: Any? = null
                // Each nextObject result is stored in message. A compressed packet replaces
                // objectFactory with one over its decompressed content, so later iterations read
                // the inner packets. For what encrypt produces, one literal packet inside
                // compressed data, the payload is copied and the loop then ends on null.
                while (objectFactory.nextObject().also { message = it } != null) {
                    if (message is PGPCompressedData) {
                        val compressedData = message as PGPCompressedData
                        objectFactory = PGPObjectFactory(
                            compressedData.dataStream,
                            BcKeyFingerprintCalculator()
                        )
                        message = objectFactory.nextObject()
                    }

                    if (message is PGPLiteralData) {
                        val literalData = message as PGPLiteralData
                        val inputStream = literalData.inputStream
                        // pipeStreamContent closes both the literal stream and output once the
                        // payload is copied.
                        pipeStreamContent(inputStream, output, 4096)
                    }
                }

                // verify needs the decrypted stream read to its end, which the loop above does.
                // The modification detection code is therefore compared only after all plaintext
                // has gone to output.
                if (!publicKeyEncryptedData.isIntegrityProtected) {
                    throw PGPException("Encrypted data is not integrity protected")
                }
                if (!publicKeyEncryptedData.verify()) {
                    throw PGPException("Integrity check of encrypted data failed")
                }

                output.close()
                Logger.d(
                    TAG,
                    "Decrypted in " + (System.currentTimeMillis() - startTime) + " ms"
                )
            } catch (e: IOException) {
                result = false
                Logger.e(TAG, "Decryption failed", e)
            } catch (e: PGPException) {
                result = false
                Logger.e(TAG, "Decryption failed", e)
            }

            return result
        }

        /**
         * 16 random bytes encode to a 24-character Base64 string, made of 22 data characters plus
         * two '=' padding characters. NO_WRAP keeps the string on one line with no trailing
         * newline.
         */
        fun generatePasswordForPrivateKey(): String {
            val random = ByteArray(16)
            val secureRandom = SecureRandom()
            secureRandom.nextBytes(random)
            return Base64.encodeToString(random, Base64.NO_WRAP)
        }

        /**
         * Generate a brand new keyPair with the given userId and password
         */
        @Throws(Exception::class)
        private fun generateKeyRingGenerator(
            userId: String,
            pass: CharArray
        ): PGPKeyRingGenerator {
            val keyGen = RSAKeyPairGenerator()
            val publicExponent = BigInteger.valueOf(65537)
            // Public exponent 65537, a 2048-bit modulus and a prime-test certainty of 12 apply to
            // both key pairs generated below.
            keyGen.init(
                RSAKeyGenerationParameters(
                    publicExponent, SecureRandom(), 2048, 12
                )
            )

            val keyPair = keyGen.generateKeyPair()
            // The primary key is tagged RSA_SIGN; it self-certifies the user ID and signs the
            // subkey binding.
            val bcPgpKeyPair =
                BcPGPKeyPair(
                    PGPPublicKey.RSA_SIGN,
                    keyPair,
                    Date()
                )

            val secondRsaKeyPair = keyGen.generateKeyPair()
            // Tagged RSA_ENCRYPT, so getPGPPublicKeyForEncryption picks this subkey by algorithm
            // when encrypting.
            val secondBcPGPKeyPair =
                BcPGPKeyPair(
                    PGPPublicKey.RSA_ENCRYPT,
                    secondRsaKeyPair,
                    Date()
                )

            val subpacketGenerator = getSignatureSubpacketGenerator()
            // SHA-1 is passed to the ring generator as its checksum calculator, while SHA-256
            // feeds the passphrase-based key encryption below.
            val sha1Calc: PGPDigestCalculator =
                BcPGPDigestCalculatorProvider()
                    .get(HashAlgorithmTags.SHA1)
            val sha256Calc =
                BcPGPDigestCalculatorProvider()
                    .get(HashAlgorithmTags.SHA256)

            // Encrypt the private keys with desired AES bit length
            val pbeSecKeyEncBuilder =
                BcPBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_256, sha256Calc, 0xc0)
            // 0xc0 is the coded S2K iteration count byte. The resulting encryptor locks both the
            // primary and the subkey secret keys with AES-256 under pass.
            val secretKeyEncryptor = pbeSecKeyEncBuilder.build(pass)

            // Configure the keyRing generator
            val keyRingGen =
                PGPKeyRingGenerator(
                    PGPSignature.POSITIVE_CERTIFICATION,
                    bcPgpKeyPair,
                    userId,
                    sha1Calc,
                    subpacketGenerator.generate(),
                    null,
                    BcPGPContentSignerBuilder(
                        bcPgpKeyPair.publicKey.algorithm,
                        HashAlgorithmTags.SHA1
                    ),
                    secretKeyEncryptor
                )

            // Add the encryption subkey
            val signatureSubpacketGeneratorSign =
                PGPSignatureSubpacketGenerator()
            // The subkey's binding flags allow only encrypting communications and storage, and
            // this binding carries no algorithm preferences.
            signatureSubpacketGeneratorSign.setKeyFlags(
                false,
                KeyFlags.ENCRYPT_COMMS or KeyFlags.ENCRYPT_STORAGE
            )
            // The flags go in as hashed subpackets, so they are covered by the binding signature;
            // no unhashed subpackets are added.
            keyRingGen.addSubKey(
                secondBcPGPKeyPair,
                signatureSubpacketGeneratorSign.generate(),
                null
            )

            return keyRingGen
        }

        /**
         * Builds the hashed subpackets of the user-ID self-signature. They let the primary key
         * certify and sign, and they list preferred ciphers and hashes in order, most preferred
         * first.
         */
        private fun getSignatureSubpacketGenerator(): PGPSignatureSubpacketGenerator {
            val subpacketGenerator =
                PGPSignatureSubpacketGenerator()
            subpacketGenerator.setKeyFlags(
                false,
                KeyFlags.CERTIFY_OTHER or KeyFlags.SIGN_DATA
            )
            subpacketGenerator.setPreferredSymmetricAlgorithms(
                false, intArrayOf(
                    PGPEncryptedData.AES_256,
                    PGPEncryptedData.AES_192,
                    PGPEncryptedData.AES_128
                )
            )
            subpacketGenerator.setPreferredHashAlgorithms(
                false, intArrayOf(
                    HashAlgorithmTags.SHA256,
                    HashAlgorithmTags.SHA1,
                    HashAlgorithmTags.SHA384,
                    HashAlgorithmTags.SHA512,
                    HashAlgorithmTags.SHA224
                )
            )
            // Advertises support for modification detection, matching the integrity packet that
            // encrypt always requests.
            subpacketGenerator.setFeature(
                false,
                Features.FEATURE_MODIFICATION_DETECTION
            )
            return subpacketGenerator
        }

        /**
         * Compress the data from inputStream. This is usually done prior to encryption.
         */
        @Throws(IOException::class)
        private fun compressData(inputStream: InputStream): ByteArray {
            // Result layers: the literal packet sits inside a ZIP-compressed packet, and all of it
            // is buffered in outputStream.
            val outputStream = ByteArrayOutputStream()
            val compressedDataGenerator =
                PGPCompressedDataGenerator(
                    CompressionAlgorithmTags.ZIP
                )
            val literalDataGenerator =
                PGPLiteralDataGenerator()
            val buffer = ByteArray(4096)
            val zipOutputStream = compressedDataGenerator.open(outputStream)
            // Passing buffer makes the literal stream emit partial-length chunks of its size,
            // since the total length is unknown here. The packet header stores the name "filename"
            // and the current time.
            val dataOutputStream = literalDataGenerator.open(
                zipOutputStream,
                PGPLiteralData.BINARY,
                "filename",
                Date(),
                buffer
            )
            // pipeStreamContent closes dataOutputStream, which ends the literal packet, and also
            // closes inputStream. Closing the compressed generator then flushes the remaining ZIP
            // data before the bytes are taken.
            pipeStreamContent(inputStream, dataOutputStream, 4096)
            compressedDataGenerator.close()
            val result = outputStream.toByteArray()
            outputStream.close()
            return result
        }

        @Throws(IOException::class)
        private fun getPGPEncryptedDataGenerator(
            publicKey: InputStream,
            dataEncryptorBuilder: BcPGPDataEncryptorBuilder
        ): PGPEncryptedDataGenerator {

            val encryptedDataGenerator =
                PGPEncryptedDataGenerator(
                    dataEncryptorBuilder
                )

            // Exactly one recipient method is added, so the session key is wrapped for this single
            // public key.
            encryptedDataGenerator.addMethod(
                BcPublicKeyKeyEncryptionMethodGenerator(
                    getPGPPublicKeyForEncryption(
                        publicKey
                    )
                )
            )

            return encryptedDataGenerator
        }

        /**
         * Retrieve the PublicKey used for encryption.
         *
         *
         * The first RSA_ENCRYPT key of this keyRing is used; if there is none, the
         * keyRing's master public key is returned.
         */
        @Throws(IOException::class)
        private fun getPGPPublicKeyForEncryption(publicKey: InputStream): PGPPublicKey {
            // Only the first key ring in the stream is parsed.
            val pgpPublicKeyRing = PGPPublicKeyRing(
                PGPUtil.getDecoderStream(publicKey),
                BcKeyFingerprintCalculator()
            )

            val publicKeys = pgpPublicKeyRing.publicKeys
            // Keys are visited in ring order, starting with the primary. For a ring from
            // generateKeys the primary is RSA_SIGN, so the encryption subkey is the one returned.
            while (publicKeys.hasNext()) {
                val publicKey = publicKeys.next()
                if (publicKey.algorithm == PublicKeyAlgorithmTags.RSA_ENCRYPT) {
                    return publicKey
                }
            }

            // check default pub key
            return pgpPublicKeyRing.publicKey
        }

        /**
         * Pipe the content of inputStream to outputStream. Note that both streams are closed after this
         * method.
         */
        @Throws(IOException::class)
        private fun pipeStreamContent(
            inputStream: InputStream,
            outputStream: OutputStream,
            bufSize: Int
        ) {
            // A read result of -1 at end of stream ends the loop. Both streams are closed even
            // when nothing was copied, but not when a read or write throws.
            val buffer = ByteArray(bufSize)
            var len: Int = inputStream.read(buffer)
            while (len > 0) {
                outputStream.write(buffer, 0, len)
                len = inputStream.read(buffer)
            }
            outputStream.close()
            inputStream.close()
        }
    }
}
