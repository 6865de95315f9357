/*
 * Holds a specialist's username and name; both are nullable and mutable.
 */
package com.philips.src.nightbalance.dto

data class SpecialistDto(
    var username: String?,
    var name: String?
)
