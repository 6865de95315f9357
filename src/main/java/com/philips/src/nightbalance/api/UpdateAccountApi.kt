/*
 * Declares a Retrofit PUT to /rest/v2/account that sends an account update and returns the
 * resulting account data as an RxJava Observable of the full Response.
 */
package com.philips.src.nightbalance.api

import com.philips.src.nightbalance.annotations.PgpDecryptBody
import com.philips.src.nightbalance.annotations.PgpEncryptBody
import com.philips.src.nightbalance.annotations.SuccessfulResponse
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.UpdateAccountRequestDto

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT

interface UpdateAccountApi {

    /**
     * Both the outgoing request body and the incoming response body are marked for PGP handling.
     */
    @PUT("/rest/v2/account")
    @SuccessfulResponse(code = 200)
    @PgpEncryptBody
    @PgpDecryptBody
    fun updateAccount(@Body updateAccountRequestDto: UpdateAccountRequestDto): Observable<Response<AccountDataResponseDto>>

}
