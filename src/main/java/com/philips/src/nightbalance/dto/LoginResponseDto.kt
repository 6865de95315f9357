package com.philips.src.nightbalance.dto

/**
 * Response of the backend after successful login by user
 *
 * @property token session token for API use
 *
 * @property emailVerified if the account is verified via email (true if user is verified)
 *
 * @property firstLogin if this is user's first login
 *
 * @property active if account is active
 *
 * @property daysUntilExpiration days left when account will be disabled
 *
 * @property expirationWarningPeriod warning period before account expiration
 */
data class LoginResponseDto(
    val token: String,
    val emailVerified: Boolean,
    val firstLogin: Boolean,
    val active: Boolean,
    val daysUntilExpiration: Int,
    val expirationWarningPeriod: Int,
)
