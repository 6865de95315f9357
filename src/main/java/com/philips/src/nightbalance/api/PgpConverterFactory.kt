/*
 * Chooses Retrofit body converters by marker annotation. Responses of methods marked
 * PgpDecryptBody are decrypted by PgpDecryptBodyConverter, which gets a Gson TypeToken of the
 * declared type. Requests of methods marked PgpEncryptBody are encrypted by
 * PgpEncryptBodyConverter. For unmarked methods both lookups return null, so Retrofit moves on to
 * the next registered factory. The endpoint path is read from the HTTP verb annotation only for
 * the log line.
 */
package com.philips.src.nightbalance.api

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.philips.src.nightbalance.annotations.PgpDecryptBody
import com.philips.src.nightbalance.annotations.PgpEncryptBody
import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngine
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.storage.SecureStorageManager
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

class PgpConverterFactory(private val context: Context,
                          private val storageManager: SecureStorageManager,
                          private val pgpEngine: PgpTransportEncryptionEngine) : Converter.Factory() {

    override fun responseBodyConverter(type: Type?, annotations: Array<Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *>? {
        // Retrofit passes the method's annotations here, so the marker is looked up on the method
        // itself.
        return annotations?.find { it is PgpDecryptBody }?.let {
            Logger.d(TAG, "Will use PgpDecryptBodyConverter for endpoint ${getEndpointResource(annotations)}")
            PgpDecryptBodyConverter(pgpEngine, TypeToken.get(type))
        }
    }

    override fun requestBodyConverter(type: Type?, parameterAnnotations: Array<Annotation>?, methodAnnotations: Array<Annotation>?, retrofit: Retrofit?): Converter<*, RequestBody>? {
        // Only method annotations are searched, so a PgpEncryptBody placed on a parameter has no
        // effect.
        return methodAnnotations?.find { it is PgpEncryptBody }?.let {
            Logger.d(TAG, "Will use PgpEncryptBodyConverter for endpoint ${getEndpointResource(methodAnnotations)}")
            PgpEncryptBodyConverter(context, storageManager, type)
        }
    }

    /**
     * Returns the value of the first POST, PUT, GET or DELETE annotation found. A method declared
     * with the generic HTTP annotation gives an empty string, which only changes the log text.
     */
    private fun getEndpointResource(methodAnnotations: Array<out Annotation>): String {
        methodAnnotations.forEach {
            when (it) {
                is POST -> return it.value
                is PUT -> return it.value
                is GET -> return it.value
                is DELETE -> return it.value
            }
        }
        return ""
    }

}

private const val TAG = "PgpConverterFactory"
