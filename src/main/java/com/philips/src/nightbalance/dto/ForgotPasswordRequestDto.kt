/*
 * Holds the username for a forgot-password request in a mutable field.
 */
package com.philips.src.nightbalance.dto

data class ForgotPasswordRequestDto(var username: String?)
