/*
 * Declares removal of the account's distributor as a DELETE that carries a JSON body. This needs
 * the generic HTTP annotation with hasBody set, because Retrofit's DELETE annotation does not
 * allow a body.
 */
package com.philips.src.nightbalance.api

import com.philips.src.nightbalance.annotations.SuccessfulResponse
import com.philips.src.nightbalance.dto.RemoveDistributorDto
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HTTP

interface RemoveDistributorApi {

    @HTTP(method = "DELETE", path = "/rest/v2/account/distributor", hasBody = true)
    @SuccessfulResponse(200)
    fun removeDistributor(@Body removeDistributorDto: RemoveDistributorDto): Observable<Response<Void>>

}
