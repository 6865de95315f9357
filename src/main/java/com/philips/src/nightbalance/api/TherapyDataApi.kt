/*
 * Declares a Retrofit POST that uploads therapy data to /rest/v2/therapydata and returns an RxJava
 * Observable of a Response with no body.
 */
package com.philips.src.nightbalance.api

import com.philips.src.nightbalance.annotations.PgpEncryptBody
import com.philips.src.nightbalance.annotations.SuccessfulResponse
import com.philips.src.nightbalance.dto.UploadTherapyDataDto

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface TherapyDataApi {

    /**
     * Marked with 200 as the success code and for PGP encryption of the request body.
     */
    @POST("/rest/v2/therapydata")
    @SuccessfulResponse(code = 200)
    @PgpEncryptBody
    fun upload(@Body uploadTherapyDataDto: UploadTherapyDataDto): Observable<Response<Void>>
}
