/*
 * Converts a JSON response wrapping a Base64 "encrypted" field into a typed object. Gson parses
 * the wrapper, the field is Base64-decoded, and the PGP engine decrypts it into memory. The
 * plaintext is then parsed as UTF-8 JSON into the TypeToken's type. A missing body or a missing
 * encrypted field returns null, while a failed decrypt throws.
 */
package com.philips.src.nightbalance.api

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.philips.src.nightbalance.dto.EncryptedDto
import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngine
import com.philips.src.nightbalance.logger.Logger
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import okhttp3.ResponseBody
import retrofit2.Converter

class PgpDecryptBodyConverter<T>(private val pgpEngine: PgpTransportEncryptionEngine,
                                 val typeToken: TypeToken<T>) : Converter<ResponseBody, T?> {

    override fun convert(value: ResponseBody?): T? {
        if (value == null) {
            Logger.d(TAG, "ResponseBody or is null")
            return null
        }

        val gson = Gson()

        // use closes the response body once the wrapper has been read, even if parsing throws.
        val dto: EncryptedDto? = value.use { gson.getAdapter(EncryptedDto::class.java).fromJson(it.charStream()) }

        if(dto?.encrypted == null) {
            Logger.d(TAG, "Encrypted content is null")
            return null
        }

        // The whole ciphertext and the whole plaintext are held in byte arrays, so memory grows
        // with the response size.
        val inputStream = ByteArrayInputStream(Base64.decode(dto.encrypted, Base64.DEFAULT))
        val outputStream = ByteArrayOutputStream()

        val status = pgpEngine.decrypt(inputStream, outputStream)

        // A failed decrypt is an error for the caller, not an empty response.
        if (!status) {
            Logger.d(TAG, "Could not decrypt response body")
            throw IOException("Could not decrypt response body")
        }

        // The decrypted bytes are read as UTF-8 JSON, so the decrypted payload must be UTF-8.
        return gson.getAdapter(typeToken).fromJson(outputStream.toByteArray().toString(StandardCharsets.UTF_8))
    }

}

private const val TAG = "PgpDecryptBodyConverter"
