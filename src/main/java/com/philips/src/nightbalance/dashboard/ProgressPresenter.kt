/*
 * Callbacks that ProgressController forwards to subscribers about synchronization start, progress,
 * timeout and completion.
 */
package com.philips.src.nightbalance.dashboard

interface ProgressPresenter {

    fun onProgressUpdate(value: Int)

    fun onSynchronizationTimeout()

    fun onSynchronizationCompleted()

    fun onSynchronizationStart()

}
