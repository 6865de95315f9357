/*
 * Holds a mutable specialist id; unlike the distributor removal id, it may be null.
 */
package com.philips.src.nightbalance.dto

data class RemoveSpecialistRequestDto(
        var specialistId: Int?
)
