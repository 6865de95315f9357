/*
 * Start and cancel contract that PairingFlow uses to drive each stage.
 */
package com.philips.src.nightbalance.ble.pairing

internal interface PairingStep {
    fun cancel()
    fun start()
}
