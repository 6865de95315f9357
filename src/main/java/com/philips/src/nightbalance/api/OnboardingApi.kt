/*
 * Retrofit GET calls for onboarding lists: distributors, hospitals and the specialists of one
 * hospital. Each returns a Response wrapping a list of DTOs and is tagged SuccessfulResponse(200).
 */
package com.philips.src.nightbalance.api

import com.philips.src.nightbalance.annotations.SuccessfulResponse
import com.philips.src.nightbalance.dto.DistributorDto
import com.philips.src.nightbalance.dto.HospitalDto
import com.philips.src.nightbalance.dto.SpecialistDto
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface OnboardingApi {

    @SuccessfulResponse(200)
    @GET("/rest/v2/distributors")
    fun getDistributors(): Observable<Response<List<DistributorDto>>>

    @SuccessfulResponse(200)
    @GET("/rest/v2/hospitals")
    fun getHospitals(): Observable<Response<List<HospitalDto>>>

    /**
     * The hospitalId is substituted into the path, so 7 requests /rest/v2/specialists/7.
     */
    @SuccessfulResponse(200)
    @GET("/rest/v2/specialists/{hospitalId}")
    fun getSpecialists(@Path("hospitalId") hospitalId: Int): Observable<Response<List<SpecialistDto>>>
}
