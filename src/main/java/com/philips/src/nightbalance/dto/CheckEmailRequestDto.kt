package com.philips.src.nightbalance.dto

/**
 * Data class for check Email Request DTOs.
 */

data class CheckEmailRequestDto(
    val username: String,
)
