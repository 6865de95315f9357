/*
 * Callback contract for reporting whether a privacy policy download succeeded.
 */
package com.philips.src.nightbalance.consent

interface ConsentDownloader {
    fun policyDownloaded()
    fun policyNotDownloaded()
}
