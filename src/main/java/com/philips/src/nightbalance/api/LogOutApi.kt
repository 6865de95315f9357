/*
 * Retrofit logout call with no body, tagged SuccessfulResponse(200).
 */
package com.philips.src.nightbalance.api

import com.philips.src.nightbalance.annotations.SuccessfulResponse
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.POST

interface LogOutApi {

    @SuccessfulResponse(200)
    @POST("/rest/v2/logout")
    fun logOut(): Observable<Response<Void>>
}
