/*
 * Holds a date as separate, mutable year, month and day integers.
 */
package com.philips.src.nightbalance.dto

data class DateDto(
    var year: Int,
    var month: Int,
    var day: Int
)
