/*
 * Links a specialist username to a hospital id; both may be null.
 */
package com.philips.src.nightbalance.dto

data class UpdateSpecialistDto(var username: String?,
                               var hospitalId: Int?)
