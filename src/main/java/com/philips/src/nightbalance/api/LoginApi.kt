/*
 * Retrofit calls for signing in and recovering access: login, password reset, account reactivation
 * and resending the registration email. Only login is marked PgpEncryptBody, and it is the only
 * call here that returns a typed response body.
 */
package com.philips.src.nightbalance.api

import com.philips.src.nightbalance.annotations.PgpEncryptBody
import com.philips.src.nightbalance.dto.ForgotPasswordRequestDto
import com.philips.src.nightbalance.dto.LoginRequestDto
import com.philips.src.nightbalance.dto.LoginResponseDto
import com.philips.src.nightbalance.dto.ResendRegistrationEmailRequestDto
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginApi {

    @PgpEncryptBody
    @POST("/rest/v2/login")
    fun login(@Body loginRequestDto: LoginRequestDto): Observable<Response<LoginResponseDto>>

    /**
     * Uses POST on the same path that ChangePasswordApi calls with PUT, and this body is not
     * marked PgpEncryptBody.
     */
    @POST("/rest/v2/password")
    fun resetPassword(@Body forgotPasswordDto: ForgotPasswordRequestDto): Observable<Response<Void>>

    @POST("/rest/v2/account/reactivate")
    fun reactivateAccount(): Observable<Response<Void>>

    @POST("/rest/v2/account/registrationemail")
    fun resendRegistrationEmail(@Body resendRegistrationEmailRequestDto: ResendRegistrationEmailRequestDto): Observable<Response<Void>>
}
