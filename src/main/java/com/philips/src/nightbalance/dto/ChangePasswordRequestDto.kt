package com.philips.src.nightbalance.dto

/**
 * Data class for Change Password Request DTOs.
 */

data class ChangePasswordRequestDto(
    var currentPassword: String?,
    var newPassword: String?
)
