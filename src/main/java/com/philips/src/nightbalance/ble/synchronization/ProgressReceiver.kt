/*
 * Callbacks through which synchronization and firmware update code report progress.
 * nextStepStarted defaults to one substep, so the step completes as a whole after a single
 * substepCompleted.
 */
package com.philips.src.nightbalance.ble.synchronization

interface ProgressReceiver {

    fun synchronizationStarted()
    fun nextStepStarted(progressFactor: Int, numberOfSubsteps: Int = 1)
    fun substepProgressCompleted(substepProgress: Int)
    fun substepCompleted()
    fun synchronizationTimeout()
    fun synchronizationFinished()

    // SensorUpdate
    fun firmwareUpgradeEstablishedConnection()
    fun firmwareUpgradeAvailable()
    fun firmwareUploadStarted(progress: Int)
    fun firmwareInstallationStarted()
    fun firmwareInstallationCompleted()
    fun firmwareInstallationVerified()
    fun firmwareUpgradeFailed()
    fun firmwareInstallationTimeout()
}
