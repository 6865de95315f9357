/*
 * Retrofit calls that deactivate the account with a POST or delete it with a DELETE. Neither sends
 * a body, and both are tagged SuccessfulResponse(200).
 */
package com.philips.src.nightbalance.api

import com.philips.src.nightbalance.annotations.SuccessfulResponse
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.POST

interface DeactivateDeleteApi {

    @SuccessfulResponse(200)
    @POST("/rest/v2/account/deactivate")
    fun deactivateAccount(): Observable<Response<Void>>

    @SuccessfulResponse(200)
    @DELETE("/rest/v2/account")
    fun deleteAccount(): Observable<Response<Void>>
}
