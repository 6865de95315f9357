package com.philips.src.nightbalance.dto

/**
 * Data class for Change Password Response DTOs.
 */


data class ChangePasswordResponseDto(
    val token: String?
)
