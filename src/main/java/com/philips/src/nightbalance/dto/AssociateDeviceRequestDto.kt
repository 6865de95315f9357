package com.philips.src.nightbalance.dto

/**
 * Data class for Associate Device Request DTOs.
 */


data class AssociateDeviceRequestDto(
    var serialNumber: String?,
    var uuid: String?
)
