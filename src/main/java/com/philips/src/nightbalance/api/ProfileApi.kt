/*
 * Declares the Retrofit profile endpoints. changeEmail sends a plain JSON body. getAccount's
 * response passes through PgpDecryptBodyConverter because it carries the PgpDecryptBody marker.
 * Both endpoints are annotated SuccessfulResponse(200).
 */
package com.philips.src.nightbalance.api

import com.philips.src.nightbalance.annotations.PgpDecryptBody
import com.philips.src.nightbalance.annotations.SuccessfulResponse
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.ChangeEmailRequestDto
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface ProfileApi {

    @PUT("/rest/v2/email")
    @SuccessfulResponse(200)
    fun changeEmail(@Body changeEmailRequestDto: ChangeEmailRequestDto): Observable<Response<Void>>

    @GET("/rest/v2/account")
    @PgpDecryptBody
    @SuccessfulResponse(200)
    fun getAccount(): Observable<Response<AccountDataResponseDto>>

}
