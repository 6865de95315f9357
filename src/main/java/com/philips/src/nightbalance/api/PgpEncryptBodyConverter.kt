/*
 * Serializes a request object to JSON, PGP-encrypts it with a public key stored as a raw resource,
 * and sends the ciphertext as an application/octet-stream body. The key is chosen from stored
 * settings in this order: the country of residence mapped through country_pgp_keys to a raw
 * resource name, then the stored region, then the EU key. Every convert call builds a new Gson and
 * opens the key resource again.
 */
package com.philips.src.nightbalance.api

import android.content.Context
import com.google.gson.GsonBuilder
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.common.FileUtils
import com.philips.src.nightbalance.encryption.PgpUtils
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.storage.SecureStorageManager
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.charset.StandardCharsets
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter

class PgpEncryptBodyConverter<T>(val context: Context,
                                 val storageManager: SecureStorageManager,
                                 val type: T) : Converter<T, RequestBody> {

    private val TAG: String = PgpEncryptBodyConverter::class.java.simpleName

    override fun convert(value: T): RequestBody {
        val gson = GsonBuilder().disableHtmlEscaping().create()
        val payloadAsString = gson.toJson(value)
        val inputStream = ByteArrayInputStream(payloadAsString.toByteArray(StandardCharsets.UTF_8))
        val outputStream = ByteArrayOutputStream()
        PgpUtils.encrypt(inputStream, getPublicKey(), outputStream)
        return RequestBody.create(MediaType.parse("application/octet-stream"), outputStream.toByteArray())
    }

    private fun getPublicKey(): InputStream {
        // Country mapping first, then region, then the EU key as fallback
        val publicKeyResourceId: Int? = storageManager.loadCountryOfResidence()?.let {
            val countryToKeyFileMapping = FileUtils.loadCountryMapping(context, R.raw.country_pgp_keys)
            val keyFile = countryToKeyFileMapping[it.code]
            Logger.i(TAG, "Using PGP key based on country ${it.code}, from file '$keyFile'")
            keyFile?.let { file -> context.resources.getIdentifier(file, "raw", context.packageName) }
        } ?: run {
            val region = storageManager.loadRegion()
            Logger.i(TAG, "PGP key not loaded based on country. Trying with region")
            region?.let {
                Logger.i(TAG, "Using PGP key based on region '${it.value}'")
                if (it.value == context.getString(R.string.region_eu_value)) R.raw.mendix_eu else R.raw.mendix_us
            }
        }

        publicKeyResourceId?.let {
            return context.resources.openRawResource(it)
        }

        // Reached only when neither the country nor the region produced a resource id.
        Logger.i(TAG, "PGP key not loaded based on region. Using eu")
        return context.resources.openRawResource(R.raw.mendix_eu)
    }

}
