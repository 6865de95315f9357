/*
 * Wraps one required serial number string; data-class equality compares devices by it.
 */
package com.philips.src.nightbalance.dto

data class SensorDeviceDto
(
    val serialNumber: String
)
