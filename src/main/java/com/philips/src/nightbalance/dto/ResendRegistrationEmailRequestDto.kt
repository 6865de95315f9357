/*
 * Holds one required, immutable username string; data-class equality compares only it.
 */
package com.philips.src.nightbalance.dto

data class ResendRegistrationEmailRequestDto(
    val username: String

)
