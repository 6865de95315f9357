/*
 * Holds four required, immutable strings; the validity bounds stay as strings, not parsed dates.
 */
package com.philips.src.nightbalance.dto

data class PrivacyPolicyDto
(
    val validFrom: String,
    val validTo: String,
    val privacy: String,
    val agreement: String
)
