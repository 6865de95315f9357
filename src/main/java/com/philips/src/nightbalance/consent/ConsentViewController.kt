/*
 * Connects the policy and terms buttons to ConsentStorageController. A click opens the content
 * right away when a policy is cached, or else starts a download and shows a spinner in place of
 * that row's chevron. The instance registers itself as the controller's downloader when it is
 * built, and the download callbacks hide the spinners and open whichever content was requested.
 * Two request flags keep at most one download started from these buttons at a time.
 */
package com.philips.src.nightbalance.consent

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar

import com.philips.src.nightbalance.DisposableActivity

class ConsentViewController(
        val activity: DisposableActivity,
        val policyController: ConsentStorageController,
        val policyProgress: ProgressBar,
        val termsProgress: ProgressBar,
        val policyChevron: ImageView,
        val termsChevron: ImageView,
        val policyButton: Button,
        val termsButton: Button) : ConsentDownloader {
    /**
     * At most one flag is set at a time, and either download callback clears them.
     */
    private var isPolicyRequested = false
    private var isTermsOfUseRequested = false

    init {
        // Replaces any downloader set earlier, so only this instance receives the callbacks.
        policyController.consentDownloader = this
        setPolicyNoticeOnClickListener()
        setTermsOfUseOnClickListener()
    }

    override fun policyDownloaded() {
        // Both rows are reset even though only the requested one showed progress.
        showNoProgress()

        if (isPolicyRequested) {
            isPolicyRequested = false
            policyController.openPolicyNotice(activity)
        }

        if (isTermsOfUseRequested) {
            isTermsOfUseRequested = false
            policyController.openTermsOfUse(activity)
        }
    }

    override fun policyNotDownloaded() {
        showNoProgress()
        isTermsOfUseRequested = false
        isPolicyRequested = false
    }

    private fun setTermsOfUseOnClickListener() {
        termsButton.setOnClickListener {
            if (policyController.isPolicyFetched()) {
                policyController.openTermsOfUse(activity)
            } else if (!isPolicyRequested && !isTermsOfUseRequested) {
                isTermsOfUseRequested = true
                showTermsOfUseDownloading()
                policyController.fetchConsent()
            }
        }
    }

    private fun setPolicyNoticeOnClickListener() {
        policyButton.setOnClickListener {
            if (policyController.isPolicyFetched()) {
                policyController.openPolicyNotice(activity)
            } else if (!isPolicyRequested && !isTermsOfUseRequested) {
                isPolicyRequested = true
                showPolicyDownloading()
                policyController.fetchConsent()
            }
        }
    }

    /**
     * Restores the idle look of both rows after a download succeeds or fails.
     */
    private fun showNoProgress() {
        policyProgress.visibility = View.GONE
        policyChevron.visibility = View.VISIBLE

        termsProgress.visibility = View.GONE
        termsChevron.visibility = View.VISIBLE
    }

    private fun showPolicyDownloading() {
        policyProgress.visibility = View.VISIBLE
        policyChevron.visibility = View.GONE
    }

    private fun showTermsOfUseDownloading() {
        termsProgress.visibility = View.VISIBLE
        termsChevron.visibility = View.GONE
    }
}
