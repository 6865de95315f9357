package com.philips.src.nightbalance.dto

/**
 * Data class for Associate Specialist Request DTOs.
 */


data class AssociateSpecialistRequestDto(
    var specialistId: Int?,
    var hospitalId: Int?
)
