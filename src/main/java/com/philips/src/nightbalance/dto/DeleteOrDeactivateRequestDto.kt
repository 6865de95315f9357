package com.philips.src.nightbalance.dto

/**
 * Data class for Delete Or Deactivate Request Dto
 */

data class DeleteOrDeactivateRequestDto(
    var action: String?

)
