package com.philips.src.nightbalance.dto

/**
 * Data class for Change Email Request DTOs.
 */


data class ChangeEmailRequestDto(
    val username: String,
)
