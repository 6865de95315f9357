/*
 * Holds one named maintenance entry with a nullable value; the companion constants give two entry
 * names.
 */
package com.philips.src.nightbalance.dto

data class UploadTherapyMaintenanceData (
    val name: String,
    val value: String?
    ){
    companion object {
        const val settingsKey = "SETTINGS"
        const val diagnoseStorageKey = "DIAGNOSESTORAGE"
    }
}
