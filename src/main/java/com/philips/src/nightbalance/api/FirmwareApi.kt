/*
 * Retrofit call that POSTs firmware upgrade info, marked PgpEncryptBody, expecting no response
 * body beyond the status in Response<Void>.
 */
package com.philips.src.nightbalance.api

import com.philips.src.nightbalance.annotations.PgpEncryptBody
import com.philips.src.nightbalance.dto.FirmwareUpgradeInfoDto
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface FirmwareApi {

    @PgpEncryptBody
    @POST("/rest/v2/firmware")
    fun sendFirmwareUpgradeInfo(@Body firmwareUpgradeInfoDto: FirmwareUpgradeInfoDto): Observable<Response<Void>>
}
