/*
 * Holds three version strings, one each for portal, Android and iOS.
 */
package com.philips.src.nightbalance.dto

data class VersionDto (
    val portal: String,
    val android: String,
    val ios: String
)
