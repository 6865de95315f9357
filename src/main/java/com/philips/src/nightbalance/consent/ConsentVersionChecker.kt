package com.philips.src.nightbalance.consent

/**
 * Called on the main thread only when probeForNewConsent finds a policy newer than the stored
 * approval time.
 */
interface ConsentVersionChecker {
    fun newConsentAvailable()
}
