/*
 * Fetches the privacy policy for the device locale through RegisterApi on an IO thread and handles
 * the result on the main thread. A fetched policy is kept in memory, and the open methods read it
 * to launch ConsentContentActivity with either the privacy text or the agreement text.
 * fetchConsent reports to consentDownloader. probeForNewConsent compares the policy's validFrom
 * with the account's approval time and tells consentVersionChecker when it is newer. Both
 * listeners are optional fields set by callers, and a missing listener just skips its callback.
 */
package com.philips.src.nightbalance.consent

import android.content.Intent

import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.annotations.DebugOpenClass
import com.philips.src.nightbalance.api.RegisterApi
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.common.EncodingUtils
import com.philips.src.nightbalance.dto.PrivacyPolicyDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.registration.ConsentContentActivity
import com.philips.src.nightbalance.storage.Model

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import retrofit2.HttpException
import retrofit2.Response

/**
 * Intent extra keys: the open methods launch the same activity and put the privacy text under one
 * key or the agreement text under the other.
 */
const val policyNoticeId = "policy.notice"
const val termsOfUseId = "terms.of.use"
const val openSourceLicenseId = "open.source"

@DebugOpenClass
class ConsentStorageController(val registerApi: RegisterApi, val model: Model) {
    private val tag = ConsentStorageController::class.java.simpleName
    /**
     * Holds only the latest subscription, since each fetch assigns it again.
     */
    private var disposable: Disposable? = null
    /**
     * Set by a successful fetch or by a probe that found a newer policy; isPolicyFetched reads it,
     * and it stays null until one of those succeeds.
     */
    private var privacyPolicyDto: PrivacyPolicyDto? = null

    var consentDownloader: ConsentDownloader? = null
    var consentVersionChecker: ConsentVersionChecker? = null

    fun fetchConsent() {
        Logger.i(tag, "Requested consent download")
        // The locale is read on each call, so a language change applies from the next fetch on.
        disposable = registerApi.fetchPrivacyPolicy(getConsentLanguage(Locale.getDefault()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            handleSuccess(it)
                        },
                        {
                            handleError(it)
                        })
    }

    fun probeForNewConsent() {
        Logger.i(tag, "Requested consent version check")
        // Same request as fetchConsent; a failure here also goes to handleError and so reaches
        // consentDownloader, not consentVersionChecker.
        disposable = registerApi.fetchPrivacyPolicy(getConsentLanguage(Locale.getDefault()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            checkVersionSuccess(it)
                        },
                        {
                            handleError(it)
                        })
    }

    private fun handleSuccess(response: Response<PrivacyPolicyDto>) {
        // A 200 with an empty body keeps the previous policy and calls no listener.
        if (response.code() == 200) {
            response.body()?.let {
                privacyPolicyDto = it
                consentDownloader?.policyDownloaded()
                Logger.i(tag, "PrivacyPolicyDto downloaded: ${EncodingUtils.toJson(it)}")
            }
        } else {
            // Any other status code is thrown as HttpException from inside the subscriber's
            // success callback.
            throw HttpException(response)
        }
    }

    /**
     * Non-200 responses are ignored here, and the stored policy is replaced only when it is newer
     * than the approval; otherwise any policy fetched before stays as it was.
     */
    fun checkVersionSuccess(response: Response<PrivacyPolicyDto>) {
        if (response.code() == 200) {
            response.body()?.let {
                // Missing account data gives a null approval time, which counts as newer.
                if (isNewerVersion(model.accountData?.consentApprovalTime, it.validFrom)) {
                    privacyPolicyDto = it
                    consentVersionChecker?.newConsentAvailable()
                }
            }
        }
    }

    /**
     * A null approval means nothing was approved yet, so any policy counts as new, and a policy
     * without validFrom never does. Otherwise the result is true only when the parsed approval
     * time is strictly earlier than validFrom; equal or later gives false.
     */
    private fun isNewerVersion(currentConsent: String?, validFrom: String?): Boolean {
        return when {
            currentConsent == null -> true
            validFrom == null -> false
            else -> DateUtils.parseDate(currentConsent) < DateUtils.parseDate(validFrom)
        }
    }

    private fun handleError(error: Throwable) {
        // The listener is told before logging; the logged message may be null.
        consentDownloader?.policyNotDownloaded()
        Logger.e(tag, error.message)
    }

    fun isPolicyFetched() = privacyPolicyDto != null

    /**
     * Does nothing when no policy is held, so callers check isPolicyFetched or fetch first.
     */
    fun openPolicyNotice(activity: DisposableActivity) {
        val intent = Intent(activity, ConsentContentActivity::class.java)
        privacyPolicyDto?.let {
            intent.putExtra(policyNoticeId, it.privacy)
            activity.startActivity(intent)
        }
    }

    fun openTermsOfUse(activity: DisposableActivity) {
        val intent = Intent(activity, ConsentContentActivity::class.java)
        privacyPolicyDto?.let {
            intent.putExtra(termsOfUseId, it.agreement)
            activity.startActivity(intent)
        }
    }

    companion object {
        /**
         * Tries four steps in turn. First an exact language_country match, then the first
         * supported entry that starts with the language ignoring case, then the Norwegian
         * variants, and finally en_US. For example, fr_CA falls through to fr_FR, nb_NO maps to
         * no_NO, and ja_JP ends at en_US.
         */
        fun getConsentLanguage(currentLocale: Locale): String {
            val supportedLanguages = arrayOf(
                    "fr_FR",
                    "en_US",
                    "nl_NL",
                    "de_DE",
                    "it_IT",
                    "da_DK",
                    "pt_PT",
                    "es_ES",
                    "no_NO",
                    "sv_SE",
                    "fi_FI"
            )
            val norwegianLanguages = arrayOf(
                    "nb",
                    "nn"
            )

            val wholeLocaleWithLanguageAndCountry = "${currentLocale.language}_${currentLocale.country}"

            getExactLocaleMatch(supportedLanguages, wholeLocaleWithLanguageAndCountry)?.let {
                return it
            }

            getCountryIndependentLocaleMatch(supportedLanguages, currentLocale.language)?.let {
                return it
            }

            // Bokmål and Nynorsk both use the Norwegian consent
            getNorwegianLanguageMatch(norwegianLanguages, currentLocale.language)?.let {
                return "no_NO"
            }

            return "en_US"
        }

        private fun getCountryIndependentLocaleMatch(supportedLanguages: Array<String>, language: String): String? {
            // Array order decides ties, so a language would map to its earliest listed entry.
            return supportedLanguages.firstOrNull { it.startsWith(language, true) }
        }

        private fun getExactLocaleMatch(supportedLanguages: Array<String>, wholeLocaleWithLanguageAndCountry: String): String? {
            return supportedLanguages.firstOrNull { it == wholeLocaleWithLanguageAndCountry }
        }

        private fun getNorwegianLanguageMatch(norwegianLanguages: Array<String>, language: String): String? {
            // Only null or non-null matters to the caller, which returns no_NO for any hit.
            return if (norwegianLanguages.contains(language.toLowerCase())) {
                language
            } else {
                null
            }
        }
    }
}
