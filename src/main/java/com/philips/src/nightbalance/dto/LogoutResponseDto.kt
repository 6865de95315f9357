/*
 * Carries a single nullable integer status as the logout response.
 */
package com.philips.src.nightbalance.dto

data class LogoutResponseDto(var status: Int?)
