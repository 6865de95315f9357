/*
 * Fetches the latest published version from VersionApi on an IO thread and, back on the main
 * thread, shows AlertFactory's new-version dialog when the third dot-separated part of the
 * returned android version is greater than this build's version code. checkApplicationVersion
 * stores the activity and the subscription, and cleanUp must be called when that activity goes
 * away so both are released. A flag keeps the dialog to one showing until
 * shouldShowNewVersionDialog clears it. A response other than 200 throws HttpException, and
 * failures are only logged.
 */
package com.philips.src.nightbalance.version

import android.app.Activity
import com.philips.src.nightbalance.BuildConfig
import com.philips.src.nightbalance.annotations.DebugOpenClass
import com.philips.src.nightbalance.api.VersionApi
import com.philips.src.nightbalance.dashboard.MainActivity
import com.philips.src.nightbalance.dto.VersionDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.Response
import java.net.HttpURLConnection.HTTP_OK

/**
 * A class that handles version checking in the background without blocking the UI.
 */
@DebugOpenClass
class VersionController(val versionApi: VersionApi) {
    /**
     * Set by checkApplicationVersion and cleared by cleanUp; when it is null the success handler
     * shows no dialog.
     */
    private var activity: Activity? = null
    private var disposable: Disposable? = null
    /**
     * Set once the dialog is shown so later checks do not stack dialogs; only
     * shouldShowNewVersionDialog clears it.
     */
    private var hasNewVersionAvailableShown = false

    /**
     * Checks the current application version in a background thread.
     * @param activity the current context, never hold a reference of this field because it will leak the context.
     */
    fun checkApplicationVersion(activity: Activity) {
        this.activity = activity
        // The request runs on the IO scheduler while both handlers run on the main thread, which
        // dialogs require.
        disposable = versionApi.getLatestApplicationVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ handleCheckApplicationVersion_success(it) }, ::handleCheckApplicationVersion_failure)
    }

    /**
     * Clean up all the references to Android components and unsubscribe from all async work.
     */
    fun cleanUp() {
        activity = null
        // After disposal neither handler runs for this subscription.
        disposable?.dispose()
    }

    /**
     * Despite the name, this only clears the shown flag so the next successful check may show the
     * dialog again.
     */
    fun shouldShowNewVersionDialog() {
        hasNewVersionAvailableShown = false
    }

    private fun handleCheckApplicationVersion_success(response: Response<VersionDto>) {
        when (response.code()) {
            HTTP_OK -> {
                // A missing body or a missing android field shows nothing.
                response.body()?.android?.let { latestApplicationVersion ->
                    if (isNewVersionAvailable(latestApplicationVersion) && !hasNewVersionAvailableShown) {
                        hasNewVersionAvailableShown = true
                        activity?.let { context ->
                            AlertFactory.showNewVersionAvailableDialog(context)
                        }
                    }
                }
            }
            else -> {
                // Any code other than 200, such as 204, ends here with the response wrapped in the
                // exception.
                throw HttpException(response)
            }
        }
    }

    /**
     * Only the third part is compared: "1.4.37" gives 37, which is true for VERSION_CODE 36 and
     * false for 37.
     */
    private fun isNewVersionAvailable(latestApplicationVersion: String): Boolean {
        val versionNumberParts = latestApplicationVersion.split(".")

        return if (versionNumberParts.size == 3) {

            val latestVersionCode = versionNumberParts[2].toInt()

            latestVersionCode > BuildConfig.VERSION_CODE
        } else false
    }

    private fun handleCheckApplicationVersion_failure(error: Throwable) {
        // Logged with MainActivity's simple name as the tag.
        Logger.e(MainActivity::class.java.simpleName, error.message)
    }
}
