/*
 * Declares the sensor device endpoints on /rest/v2/device. POST associates the device described in
 * the JSON body, and DELETE, with no body, unpairs it. Both are annotated SuccessfulResponse(200)
 * and use plain Gson conversion.
 */
package com.philips.src.nightbalance.api

import com.philips.src.nightbalance.annotations.SuccessfulResponse
import com.philips.src.nightbalance.dto.SensorDeviceDto
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST

interface SensorDeviceApi {

    @POST("/rest/v2/device")
    @SuccessfulResponse(200)
    fun associateDevice(@Body sensorDeviceDto: SensorDeviceDto): Observable<Response<Void>>

    @DELETE("/rest/v2/device")
    @SuccessfulResponse(200)
    fun unpairDevice(): Observable<Response<Void>>

}
