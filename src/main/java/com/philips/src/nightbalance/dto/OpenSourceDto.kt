/*
 * Wraps one required, immutable license text string.
 */
package com.philips.src.nightbalance.dto

data class OpenSourceDto (
        val license: String
)
