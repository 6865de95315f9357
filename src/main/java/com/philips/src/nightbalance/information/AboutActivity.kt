/*
 * Shows the About screen, with four buttons for the privacy policy, terms of use, support page and
 * open-source licence, plus version and identification labels. Each of the three document buttons
 * swaps its chevron for a progress bar and fetches a response through the injected RegisterApi on
 * the IO scheduler. The response is handled on the main thread. A 200 response with non-null text
 * starts ConsentContentActivity, carrying that text under an extra key for that document. Failures
 * restore the chevron, show a generic error dialog and log the message.
 */
package com.philips.src.nightbalance.information

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.RegisterApi
import com.philips.src.nightbalance.consent.ConsentStorageController
import com.philips.src.nightbalance.dto.OpenSourceDto
import com.philips.src.nightbalance.dto.PrivacyPolicyDto
import com.philips.src.nightbalance.registration.ConsentContentActivity
import com.philips.src.nightbalance.views.AlertFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.util.Locale
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Response

class AboutActivity : DisposableActivity() {

    /**
     * Filled by inject(this) in onCreate; every fetch method dereferences it, so none may run
     * before injection.
     */
    @Inject
    lateinit var registerApi: RegisterApi

    /**
     * Log tag used by all three error handlers; evaluates to the class's simple name.
     */
    private val Tag = AboutActivity::class.java.simpleName

    /**
     * Opened by openSupportLink through an ACTION_VIEW intent, so whichever app claims the URI
     * handles it.
     */
    private val supportPageUrl = "http://www.vendor.example/support"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below, otherwise the lookups return
        // null and setOnClickListener fails.
        setContentView(R.layout.activity_about)
        (application as LunoaApplication)
            .component
            .inject(this)
        // Listeners are wired only after injection, so no click can reach a fetch while
        // registerApi is uninitialised.
        findViewById<Button>(R.id.policyLink).setOnClickListener { openPrivacyPolicy()  }
        findViewById<Button>(R.id.termsLink).setOnClickListener { openTermsOfUse()  }
        findViewById<Button>(R.id.supportLink).setOnClickListener { openSupportLink()  }
        findViewById<Button>(R.id.openSourceLink).setOnClickListener { openOpenSourceLicense() }
        formatVersion()
    }

    /**
     * Shows progress in place of the policy chevron until handlePrivacyPolicyDownload or
     * handlePrivacyError puts it back; the requested language comes from the default locale via
     * ConsentStorageController.
     */
    fun openPrivacyPolicy() {
        findViewById<ImageView>(R.id.policyChevron).visibility = View.GONE
        findViewById<ProgressBar>(R.id.policyProgress).visibility = View.VISIBLE

        val locale = Locale.getDefault()
        // Results are observed on the main thread because the handlers change views and start
        // activities.
        setDisposable(
            registerApi.fetchPrivacyPolicy(ConsentStorageController.getConsentLanguage(locale))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { privacyPolicyResponse ->
                        handlePrivacyPolicyDownload(privacyPolicyResponse)},
                { error -> handlePrivacyError(error) }
                )
        )
    }

    /**
     * Reached from the Rx error path and from non-200 responses; it undoes the loading state so
     * the button can be pressed again.
     */
    private fun handlePrivacyError(error: Throwable?) {
        findViewById<ImageView>(R.id.policyChevron).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.policyProgress).visibility = View.GONE
        AlertFactory.showSomethingWentWrongDialog(this)
        // A null error or null message logs an empty string.
        Log.e(Tag, error?.message ?: "")
    }

    fun openTermsOfUse() {
        findViewById<ImageView>(R.id.termsChevron).visibility = View.GONE
        findViewById<ProgressBar>(R.id.termsProgress).visibility = View.VISIBLE

        val locale = Locale.getDefault()
        // Calls the same fetchPrivacyPolicy endpoint as openPrivacyPolicy; handleTermsDownload
        // then reads the agreement field of that DTO instead of privacy.
        setDisposable(
            registerApi.fetchPrivacyPolicy(ConsentStorageController.getConsentLanguage(locale))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { termsResponse ->
                        handleTermsDownload(termsResponse)},
                    { error -> handleTermsError(error) }
                )
        )
    }

    private fun handleTermsError(error: Throwable?) {
        findViewById<ImageView>(R.id.termsChevron).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.termsProgress).visibility = View.GONE
        AlertFactory.showSomethingWentWrongDialog(this)
        Log.e(Tag, error?.message ?: "")
    }

    /**
     * Only status 200 counts as success; any other code, for example 404, is wrapped in an
     * HttpException and passed to handlePrivacyError. On 200 with a null body or null privacy
     * field the loading state is cleared, but nothing opens and no error appears.
     */
    private fun handlePrivacyPolicyDownload(response: Response<PrivacyPolicyDto>) {
        if (response.code() == HttpURLConnection.HTTP_OK){
            findViewById<ImageView>(R.id.policyChevron).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.policyProgress).visibility = View.GONE
            val intent = Intent(this, ConsentContentActivity::class.java)
            response.body()?.privacy?.let {
                // The extra key tells the receiving activity which document it carries; the terms
                // and open-source paths use their own keys.
                intent.putExtra("policy.notice",
                     it
                )
                startActivity(intent)
            }
        }else{
            handlePrivacyError(HttpException(response))
        }
    }

    /**
     * Mirrors handlePrivacyPolicyDownload for the terms views, reading agreement and sending it
     * under the terms.of.use key.
     */
    private fun handleTermsDownload(response: Response<PrivacyPolicyDto>) {
        if (response.code() == HttpURLConnection.HTTP_OK){
            findViewById<ImageView>(R.id.termsChevron).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.termsProgress).visibility = View.GONE
            val intent = Intent(this, ConsentContentActivity::class.java)
            response.body()?.agreement?.let {
                intent.putExtra("terms.of.use",
                    it
                )
                startActivity(intent)
            }
        }else{
            handleTermsError(HttpException(response))
        }
    }
    /**
     * Uses its own endpoint and OpenSourceDto; the license field of the body is what gets passed
     * on.
     */
    fun openOpenSourceLicense() {
        findViewById<ImageView>(R.id.openSourceChevron).visibility = View.GONE
        findViewById<ProgressBar>(R.id.openSourceProgress).visibility = View.VISIBLE
        setDisposable(
            registerApi.fetchOpenSource()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        response -> handleSuccess(response)
                    },
                    {
                        error -> handleError(error)
                    }
                )
        )

    }

    /**
     * On 200 the loading views are reset even if the body or license is null, in which case
     * nothing opens.
     */
    private fun handleSuccess(response: Response<OpenSourceDto>) {
        if (response.code() == HttpURLConnection.HTTP_OK){
            findViewById<ImageView>(R.id.openSourceChevron).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.openSourceProgress).visibility = View.GONE

            response.body()?.license?.let {
                val intent = Intent(this, ConsentContentActivity::class.java)
                intent.putExtra("open.source", it)
                startActivity(intent)
            }
        }else{
            // Unlike the other two download handlers, a non-200 status is thrown from inside the
            // success callback rather than passed to handleError directly.
            throw  HttpException(response)
        }
    }

    /**
     * Restores the open-source chevron and reports the failure like the other error handlers.
     */
    private fun handleError(error: Throwable?) {
        findViewById<ImageView>(R.id.openSourceChevron).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.openSourceProgress).visibility = View.GONE
        AlertFactory.showSomethingWentWrongDialog(this)
        Log.e(Tag, error?.message ?: "")
    }

    /**
     * No loading state here, since the intent is fired straight away without any request.
     */
    private fun openSupportLink() {
        val launchBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(supportPageUrl))
        startActivity(launchBrowser)
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    // Resource strings use "{n}" placeholders; turn them into format specifiers before formatting
    private fun formatVersion() {
        // A string such as "Version {0}" becomes "Version %1s" and then "Version 1.387.338"; %1s
        // is a string of minimum width one, and the regex matches only single-digit placeholders,
        // so "{10}" would be left as is.
        this.findViewById<TextView>(R.id.versioningInfo).text = String.format(this.getString(R.string.VersioningInfoAndroid).replace(Regex("\\{\\d\\}"), "%1s"), this.getVersionNumber())
        // Same placeholder conversion, with a fixed literal as the only argument.
        this.findViewById<TextView>(R.id.udiLabel).text = String.format(this.getString(R.string.UdiAndroid).replace(Regex("\\{\\d\\}"), "%1s"), "20210929")
        // Set as a literal with no resource string or formatting.
        this.findViewById<TextView>(R.id.refLabel).text = "1142207"
    }

    /**
     * Returns a hard-coded string, not the package versionName, so changing the displayed version
     * means editing this literal.
     */
    private fun getVersionNumber(): String {
        return "1.387.338"
    }
}
