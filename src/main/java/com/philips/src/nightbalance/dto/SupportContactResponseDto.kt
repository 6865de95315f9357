/*
 * Carries a support email and a support URL, either of which may be null.
 */
package com.philips.src.nightbalance.dto

data class SupportContactResponseDto(var supportEmail: String?,
                                     var supportUrl: String?)
