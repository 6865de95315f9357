/*
 * Keeps one process-wide list of FirmwareProgressPresenter listeners in a companion object and
 * forwards each firmware-update event to all of them. Callers register with subscribe and remove
 * themselves with unsubscribe, because the list holds strong references for the life of the
 * process. Every notify method walks the list in subscription order. A presenter added twice is
 * called twice, and unsubscribe removes only one copy.
 */
package com.philips.src.nightbalance.dashboard

class FirmwareProgressController {

    companion object {

        private val progressPresenters = mutableListOf<FirmwareProgressPresenter>()

        fun subscribe(progressPresenter: FirmwareProgressPresenter) {
            progressPresenters.add(progressPresenter)
        }

        fun unsubscribe(progressPresenter: FirmwareProgressPresenter) {
            progressPresenters.remove(progressPresenter)
        }

        fun establishedConnection() {
            progressPresenters.forEach {
                it.onEstablishedConnection()
            }
        }

        /**
         * The value is passed through unchanged, so its range is set by the caller.
         */
        fun updateProgress(value: Int) {
            progressPresenters.forEach {
                it.onProgressUpdate(value)
            }
        }

        fun firmwareInstallationStarted() {
            progressPresenters.forEach {
                it.onFirmwareInstallationStarted()
            }
        }

        fun firmwareInstalled() {
            progressPresenters.forEach {
                it.onFirmwareInstalled()
            }
        }

        fun firmwareVerified() {
            progressPresenters.forEach {
                it.onFirmwareVerified()
            }
        }

        fun firmwareUpgradeFailed() {
            progressPresenters.forEach {
                it.onFirmwareUpgradeFailed()
            }
        }

        fun firmwareInstallationTimeout() {
            progressPresenters.forEach {
                it.onFirmwareInstallationTimeout()
            }
        }
    }

}
