/*
 * Broadcasts synchronization progress to every subscribed ProgressPresenter through one list
 * shared process-wide in the companion object. A presenter receives events only between its
 * subscribe and unsubscribe calls.
 */
package com.philips.src.nightbalance.dashboard

class ProgressController {

    companion object {

        /**
         * Presenters are notified in subscription order. A presenter added twice is called twice,
         * and remove drops only one entry.
         */
        private val progressPresenters = mutableListOf<ProgressPresenter>()

        fun subscribe(progressPresenter: ProgressPresenter) {
            progressPresenters.add(progressPresenter)
        }

        fun unsubscribe(progressPresenter: ProgressPresenter) {
            progressPresenters.remove(progressPresenter)
        }

        fun updateProgress(value: Int) {
            progressPresenters.forEach { it.onProgressUpdate(value) }
        }

        fun notifyAboutTimeout() {
            progressPresenters.forEach { it.onSynchronizationTimeout() }
        }

        fun notifyAboutSynchronizationCompleted() {
            progressPresenters.forEach { it.onSynchronizationCompleted() }
        }

        fun notifyAboutSynchronizationStart() {
            progressPresenters.forEach { it.onSynchronizationStart() }
        }
    }
}
