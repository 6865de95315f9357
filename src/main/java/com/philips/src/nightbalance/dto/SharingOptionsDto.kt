/*
 * Holds a nullable flag and a nullable time string for each of four sharing targets, so any
 * setting may be absent.
 */
package com.philips.src.nightbalance.dto

data class SharingOptionsDto
(
    val specialist: Boolean?,
    val specialistTime: String?,
    val distributor: Boolean?,
    val distributorTime: String?,
    val support: Boolean?,
    val supportTime: String?,
    val researchMarketing: Boolean?,
    val researchMarketingTime: String?
)
