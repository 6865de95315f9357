/*
 * Turns step and substep events into progress values and forwards them, with status messages, to a
 * Propagator. A step's progressFactor is its share of the total. completedStepsProgress sums the
 * shares of finished steps and advances only when the next step starts. Synchronization therefore
 * calls synchronizationStarted, then nextStepStarted for each step, with substep calls in between.
 * Each firmware event maps directly to one message.
 */
package com.philips.src.nightbalance.ble.synchronization

import com.philips.src.nightbalance.ble.BluetoothMessage
import com.philips.src.nightbalance.ble.Propagator

/**
 * Substeps allow to specify finer grained progress.
 * Substeps always contribute to one complete step.
 * By default substeps are not used in a specific step (the step completes as a whole).
 */
class ProgressPropagator(
    private val propagator: Propagator
) : ProgressReceiver {

    private var completedStepsProgress = 0
    private var currentStepProgressFactor = 0
    /**
     * Starts at 1 so the divisions in the substep methods have a nonzero divisor before the first
     * step is declared.
     */
    private var currentStepSubsteps = 1
    private var currentStepCompletedSubsteps = 0

    override fun synchronizationStarted() {
        propagator.propagate(BluetoothMessage.SYNCHRONIZATION_STARTED)
        // The substep counters are not reset here; nextStepStarted resets them.
        completedStepsProgress = 0
        currentStepProgressFactor = 0
    }

    override fun nextStepStarted(progressFactor: Int, numberOfSubsteps: Int) {
        currentStepSubsteps = numberOfSubsteps
        currentStepCompletedSubsteps = 0
        // The previous step's full factor is credited now. For example, after a step with factor
        // 10, nextStepStarted(30, 3) sets completedStepsProgress to 10 and propagates 10.
        completedStepsProgress += currentStepProgressFactor
        currentStepProgressFactor = progressFactor
        propagator.propagate(BluetoothMessage.SYNCHRONIZATION_IN_PROGRESS, completedStepsProgress)
    }

    override fun substepProgressCompleted(substepProgress: Int) {
        // Adds a fraction of the current substep. With completed 10, factor 30, 3 substeps and one
        // done, substepProgress 50 gives 10 + (1/3 + 0.5/3) * 30 = 25.
        val currentProgress = completedStepsProgress + (currentStepCompletedSubsteps.toDouble() / currentStepSubsteps + (substepProgress / 100.0 / currentStepSubsteps)) * currentStepProgressFactor
        propagator.propagate(BluetoothMessage.SYNCHRONIZATION_IN_PROGRESS, currentProgress.toInt())
    }

    override fun substepCompleted() {
        currentStepCompletedSubsteps += 1
        // In the same example, one completed substep gives 10 + 1/3 * 30 = 20. toInt truncates any
        // fraction.
        val currentProgress = completedStepsProgress + (currentStepCompletedSubsteps.toDouble() / currentStepSubsteps * currentStepProgressFactor)
        propagator.propagate(BluetoothMessage.SYNCHRONIZATION_IN_PROGRESS, currentProgress.toInt())
    }

    override fun synchronizationTimeout() {
        propagator.propagate(BluetoothMessage.SYNCHRONIZATION_FAILED_TIMEOUT)
    }

    override fun synchronizationFinished() {
        propagator.propagate(BluetoothMessage.SYNCHRONIZED_PATIENT_RUN)
    }

    override fun firmwareUpgradeEstablishedConnection() {
        propagator.propagate(BluetoothMessage.FIRMWARE_CONNECTION_ESTABLISHED)
    }

    override fun firmwareUpgradeAvailable() {
        propagator.propagate(BluetoothMessage.NEW_FIRMWARE_DETECTED)
    }

    override fun firmwareUploadStarted(progress: Int) {
        // The upload progress is sent as the message value as it is and is not added to the step progress.
        propagator.propagate(BluetoothMessage.FIRMWARE_UPGRADE_IN_PROGRESS, progress)
    }

    override fun firmwareInstallationStarted() {
        propagator.propagate(BluetoothMessage.FIRMWARE_INSTALLATION_STARTED)
    }

    override fun firmwareInstallationCompleted() {
        propagator.propagate(BluetoothMessage.FIRMWARE_INSTALLED_ON_SENSOR_DEVICE)
    }

    override fun firmwareInstallationVerified() {
        propagator.propagate(BluetoothMessage.FIRMWARE_INSTALLATION_VERIFIED)
    }

    override fun firmwareUpgradeFailed() {
        propagator.propagate(BluetoothMessage.FIRMWARE_UPDATE_FAILED)
    }

    override fun firmwareInstallationTimeout() {
        propagator.propagate(BluetoothMessage.FIRMWARE_INSTALLATION_TIMEOUT)
    }
}
