/*
 * Declares the Retrofit registration endpoints: checking an email, creating an account, and
 * fetching the privacy policy and open-source texts. Only createAccount carries PgpEncryptBody, so
 * only its body is PGP-encrypted. All the other endpoints use plain Gson conversion.
 */
package com.philips.src.nightbalance.api

import com.philips.src.nightbalance.annotations.PgpEncryptBody
import com.philips.src.nightbalance.dto.CheckEmailRequestDto
import com.philips.src.nightbalance.dto.CreateAccountRequestDto
import com.philips.src.nightbalance.dto.OpenSourceDto
import com.philips.src.nightbalance.dto.PrivacyPolicyDto
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface RegisterApi {

    @POST("/rest/v2/email")
    fun checkEmail(@Body checkEmailRequestDto: CheckEmailRequestDto): Observable<Response<Void>>

    @POST("/rest/v2/account")
    @PgpEncryptBody
    fun createAccount(@Body createAccountRequestDto: CreateAccountRequestDto): Observable<Response<Void>>

    /**
     * Retrofit inserts languageCode into the path as a URL-encoded segment.
     */
    @GET("/rest/v2/privacypolicy/{languageCode}")
    fun fetchPrivacyPolicy(@Path("languageCode") languageCode: String): Observable<Response<PrivacyPolicyDto>>

    @GET("/rest/v2/opensource")
    fun fetchOpenSource(): Observable<Response<OpenSourceDto>>
}
