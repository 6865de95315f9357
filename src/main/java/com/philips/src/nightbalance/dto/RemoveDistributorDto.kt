/*
 * Carries one mutable, non-null integer id for a distributor.
 */
package com.philips.src.nightbalance.dto

data class RemoveDistributorDto(
        var id: Int
)
