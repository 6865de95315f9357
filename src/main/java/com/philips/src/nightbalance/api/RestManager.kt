/*
 * Builds the Retrofit instance once, at construction. It uses an OkHttp client with 10-second
 * connect and read timeouts and three interceptors, a base URL taken from the stored country or
 * region, and the PGP converter factory ahead of Gson. The header interceptor attaches the stored
 * token to each request. The log interceptor forces a logout on a 403 from any path except login.
 * The error interceptor shows a dialog on I/O failures for most paths. The base URL is fixed when
 * the object is built, but the token is read again on every request.
 */
package com.philips.src.nightbalance.api

import android.content.Intent
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.WelcomeActivity
import com.philips.src.nightbalance.annotations.DebugOpenClass
import com.philips.src.nightbalance.common.FileUtils
import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngine
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.storage.Model
import com.philips.src.nightbalance.storage.SecureStorageManager
import com.philips.src.nightbalance.views.AlertFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@DebugOpenClass
open class RestManager constructor(val application: LunoaApplication,
                                   val storage: SecureStorageManager,
                                   val pgpEngine: PgpTransportEncryptionEngine,
                                   val model: Model) {

    private val TAG: String = RestManager::class.java.simpleName

    val retrofit: Retrofit

    init {
        val clientBuilder = OkHttpClient.Builder()

        // http header interceptor
        val headerInterceptor = Interceptor {
            val token = storage.loadToken()
            var request: Request? = it.request()
            if (token != null) {
                // The stored token is sent as the whole Authorization value; no scheme prefix is
                // added here.
                request = it.request()?.newBuilder()
                        ?.addHeader("Authorization", token)
                        ?.addHeader("Cache-Control", "no-cache, no-store")
                        ?.build()
            }
            Logger.i(TAG, request.toString())
            it.proceed(request)
        }

        // logging interceptor
        val logInterceptor = Interceptor {
            val request = it.request()
            val response = it.proceed(request)
            Logger.i(TAG, response.toString())
            // Example: a 403 from /rest/v2/account clears stored data, resets the model, deletes
            // the PGP keys and opens WelcomeActivity. A 403 from /rest/v2/login skips logout. In
            // both cases the response is still returned to the caller.
            if (response.code() == HttpURLConnection.HTTP_FORBIDDEN && request.url().encodedPath() != "/rest/v2/login") {
                logUserOut()
            }
            response
        }

        // error interceptor
        val errorInterceptor = Interceptor {
            // OkHttp runs application interceptors in the order they were added, so this one is
            // innermost. Its rethrown exception passes through the log and header interceptors.
            try {
                it.proceed(it.request())
            } catch (e: Exception) {
                // Only IOExceptions, such as timeouts or connection failures, raise the dialog,
                // and only while an activity is on top. The exception is always rethrown, so the
                // caller's stream still receives the error.
                if (e is IOException) {
                    application.top?.let { activity ->
                        val path = it.request()?.url()?.encodedPath()
                        // Failures on these four paths produce no dialog.
                        if (path != "/rest/v2/account" &&
                                path != "/rest/v2/logout" &&
                                path != "/rest/v2/therapydata" &&
                                path != "/rest/v2/version") {
                            // Interceptors may run off the main thread, so the dialog is posted to
                            // the UI thread.
                            activity.runOnUiThread {
                                AlertFactory.showSomethingWentWrongDialog(activity)
                            }
                        }
                    }
                }
                throw e
            }
        }

        clientBuilder
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .addInterceptor(headerInterceptor)
                .addInterceptor(logInterceptor)
                .addInterceptor(errorInterceptor)

        // Country mapping first, then region
        var url: String? = storage.loadCountryOfResidence()?.let {
            val countryToUrlMapping = FileUtils.loadCountryMapping(application, R.raw.country_urls)
            val countryUrl = countryToUrlMapping[it.code]
            Logger.i(TAG, "Using backend URL '$countryUrl' based on country ${it.code}")
            countryUrl
        } ?: storage.loadRegion()?.let {
            Logger.i(TAG, "Using backend URL '${it.backendUrl}' based on region")
            it.backendUrl
        }

        if (url == null) {
            // Retrofit's baseUrl does not accept null, so this placeholder is used when neither
            // country nor region is stored.
            url = "http://urlfortest.only"
            Logger.i(TAG, "Using backend URL for test '$this'")
        }

        retrofit = initRetrofit(clientBuilder, url)
    }

    private fun initRetrofit(clientBuilder: OkHttpClient.Builder, baseUrl: String): Retrofit {
        // Retrofit asks converter factories in the order they were added. PgpConverterFactory
        // returns null for unmarked methods, so those fall through to Gson.
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(PgpConverterFactory(application, storage, pgpEngine))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(clientBuilder.build())
                .build()
    }

    private fun logUserOut() {
        // Runs from inside the log interceptor. It wipes stored logout data, the global model and
        // the PGP keys before showing the welcome screen.
        storage.clearLogoutData()
        application.resetGlobalModel()
        pgpEngine.deleteKeys()
        val intent = Intent(application, WelcomeActivity::class.java)
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("is.from.logout", true)
        application.startActivity(intent)
    }
}
