/*
 * Base64-decodes strings into text using the platform default charset, and serializes any object
 * to JSON with Gson.
 */
package com.philips.src.nightbalance.common

import android.util.Base64

import com.google.gson.Gson

import java.nio.charset.Charset

object EncodingUtils {
    fun String.decodeBase64(): String = String(Base64.decode(this, Base64.NO_WRAP), Charset.defaultCharset())

    fun toJson(any: Any): String = Gson().toJson(any)
}
