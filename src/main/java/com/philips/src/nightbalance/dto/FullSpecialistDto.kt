/*
 * Bundles a specialist's username and name with their hospital's id and name.
 */
package com.philips.src.nightbalance.dto

data class FullSpecialistDto(
    val username: String?,
    val name: String?,
    val hospitalId: Int?,
    val hospitalName: String?
)
