/*
 * Pairs a nullable integer status with a nullable message; both fields are mutable.
 */
package com.philips.src.nightbalance.dto

data class ResponseDto(
        var status: Int?,
        var message: String?
)
