/*
 * Declares a Retrofit GET of /rest/v2/version that returns the latest application version wrapped
 * in a Response.
 */
package com.philips.src.nightbalance.api

import com.philips.src.nightbalance.annotations.SuccessfulResponse
import com.philips.src.nightbalance.dto.VersionDto

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET

interface VersionApi {
    /**
     * This endpoint carries no PGP marker.
     */
    @GET("/rest/v2/version")
    @SuccessfulResponse(code = 200)
    fun getLatestApplicationVersion(): Observable<Response<VersionDto>>
}
