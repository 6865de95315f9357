/*
 * Callbacks that listeners registered with FirmwareProgressController implement to follow the
 * stages of a firmware update.
 */
package com.philips.src.nightbalance.dashboard

interface FirmwareProgressPresenter {

    fun onEstablishedConnection()
    fun onProgressUpdate(value: Int)
    fun onFirmwareUploaded()
    fun onFirmwareInstallationStarted()
    fun onFirmwareInstalled()
    fun onFirmwareVerified()
    fun onFirmwareUpgradeFailed()
    fun onFirmwareInstallationTimeout()

}
