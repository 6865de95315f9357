package com.philips.src.nightbalance.dto

/**
 * Data class for Distributor DTOs.
 */


data class DistributorDto(

    /**
     * ID.
     */
    val id: Int?,

    /**
     * Name.
     */
    val name: String?
)
