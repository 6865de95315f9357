/*
 * Wraps one nullable string of therapy data for sending in a request.
 */
package com.philips.src.nightbalance.dto

data class TherapyDataRequestDto(
    var data: String?
)
