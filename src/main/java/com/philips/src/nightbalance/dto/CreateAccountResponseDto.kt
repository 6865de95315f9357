package com.philips.src.nightbalance.dto

/**
 * Data class for Create Account Response DTOs.
 */


data class CreateAccountResponseDto(
    var status: Int?,
    var token: String?
)
