package com.philips.src.nightbalance.dto

/**
 * Request for user login
 *
 * @property username login of a user
 * @property password password of a user
 * @property encryptionKey encryption key sent along with the credentials
 */
data class LoginRequestDto(
    val username: String,
    val password: String,
    val encryptionKey: String
)
