/*
 * Retrofit interface that changes the password with a PUT of a request DTO marked PgpEncryptBody,
 * returning the full Response in an RxJava Observable.
 */
package com.philips.src.nightbalance.api

import com.philips.src.nightbalance.annotations.PgpEncryptBody
import com.philips.src.nightbalance.dto.ChangePasswordRequestDto
import com.philips.src.nightbalance.dto.ChangePasswordResponseDto
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT

interface ChangePasswordApi {

    /**
     * With Response wrapped in the Observable, non-2xx replies arrive as items rather than errors.
     */
    @PgpEncryptBody
    @PUT("/rest/v2/password")
    fun changePassword(@Body changePasswordRequestDto: ChangePasswordRequestDto): Observable<Response<ChangePasswordResponseDto>>
}
