/*
 * Pairs an on/off flag with an optional time string; both fields are mutable.
 */
package com.philips.src.nightbalance.dto

data class AutomatedNotificationsDto(
    var value: Boolean,
    var time: String?
)
