/*
 * Lets the user deactivate or delete their account from two tappable cells, each guarded by a
 * confirmation dialog. Confirming hides that cell's label, disables the cell and shows its
 * spinner, then runs the matching API call on an IO thread and handles the result on the main
 * thread. A 200 response clears local state and shows a notice whose button closes every activity
 * in the task and opens the welcome screen. A failed call restores the cell and shows a generic
 * error dialog. The two flows share the injected API and the welcome navigation but keep separate
 * views and handlers.
 */
package com.philips.src.nightbalance.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.WelcomeActivity
import com.philips.src.nightbalance.api.DeactivateDeleteApi
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.resetGlobalModel
import com.philips.src.nightbalance.storage.Model
import com.philips.src.nightbalance.views.AlertFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.HttpException
import retrofit2.Response

class DeactivateOrDeleteActivity : DisposableActivity() {

    /**
     * Set by the application component's inject call in onCreate, so it must not be read before
     * that call has run.
     */
    @Inject
    lateinit var deactivateDeleteApi: DeactivateDeleteApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setContentView(R.layout.activity_deactivate_or_delete)

        // Each cell only opens a confirmation dialog; no request starts until the user picks the
        // positive button, and Cancel does nothing.
        findViewById<RelativeLayout>(R.id.deactivateAccountCell).setOnClickListener { showDeactivateAlert() }
        findViewById<RelativeLayout>(R.id.deleteAccountCell).setOnClickListener { showDeleteAlert() }
    }

    // region Deactivate
    private fun showDeactivateAlert() {
        AlertFactory.showDialog(
            this,
            R.string.DeactivateWarningTitle,
            R.string.DeactivateWarning,
            R.string.Deactivate,
            { _, _ -> deactivateAccount() },
            R.string.Cancel,
            { _, _ -> }
        )
    }

    /**
     * Swaps the label for the spinner and disables the cell so a second tap cannot start another
     * request while this one runs; hideDeactivateProgressBar reverses exactly these three changes.
     */
    private fun deactivateAccount() {
        findViewById<TextView>(R.id.deactivateLabel).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.deactivateAccountCell).isEnabled = false
        findViewById<ProgressBar>(R.id.deactivateProgressBar).visibility = View.VISIBLE

        // The subscription is handed to the base class through setDisposable; the request runs on
        // Schedulers.io() and both callbacks run on the main thread because they touch views.
        setDisposable(
            deactivateDeleteApi.deactivateAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { handleDeactivate_success(it) },
                    { handleDeactivate_failure() })
        )
    }

    /**
     * The cell is restored first, so it is usable again whatever status code came back.
     */
    private fun handleDeactivate_success(response: Response<Void>) {
        hideDeactivateProgressBar()

        // Only exactly 200 counts as success; a 204, for example, also throws here, before any
        // local data is cleared or the notice is shown.
        if (response.code() != 200) {
            throw HttpException(response)
        }

        // Clears the in-memory model through the application, then the stored logout data, before
        // the notice appears.
        application.resetGlobalModel()
        storageManager.clearLogoutData()

        showDeactivatedAlert()
    }

    private fun showDeactivatedAlert() {
        AlertFactory.showDialog(
            this,
            R.string.AccountDeactivatedNotificationTitle,
            R.string.AccountDeactivatedNotification,
            { _, _ -> goToWelcomeActivity() }
        )
    }

    /**
     * finishAffinity closes this activity and every one below it in the task, so the welcome
     * screen starts alone and Back cannot return to settings.
     */
    private fun goToWelcomeActivity() {
        finishAffinity()
        startActivity(Intent(this, WelcomeActivity::class.java))
    }

    /**
     * Unlike the delete path, the error is not logged; the user only sees the generic dialog.
     */
    private fun handleDeactivate_failure() {
        hideDeactivateProgressBar()
        AlertFactory.showSomethingWentWrongDialog(this)
    }

    private fun hideDeactivateProgressBar() {
        findViewById<TextView>(R.id.deactivateLabel).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.deactivateAccountCell).isEnabled = true
        findViewById<ProgressBar>(R.id.deactivateProgressBar).visibility = View.GONE
    }
    // endregion

    // region Delete
    private fun showDeleteAlert() {
        AlertFactory.showDialog(
            this,
            R.string.DeleteAccountWarningTitle,
            R.string.DeleteAccountWarning,
            R.string.Delete,
            { _, _ -> deleteAccount() },
            R.string.Cancel,
            { _, _ -> }
        )
    }

    /**
     * Same three view changes as deactivateAccount, applied to the delete cell's own label, cell
     * and spinner.
     */
    private fun deleteAccount() {
        findViewById<TextView>(R.id.deleteLabel).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.deleteAccountCell).isEnabled = false
        findViewById<ProgressBar>(R.id.deleteProgressBar).visibility = View.VISIBLE

        setDisposable(
            deactivateDeleteApi.deleteAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { handleDelete_success(it) },
                    { error -> handleDelete_failure(error) })
        )
    }

    /**
     * Follows the deactivate handler's order: restore the cell, require exactly 200, then clear
     * state and show the notice.
     */
    private fun handleDelete_success(response: Response<Void>) {
        hideDeleteProgressBar()

        if (response.code() != 200) {
            throw HttpException(response)
        }

        // Unlike deactivation, this path replaces the model directly and also clears the
        // account-deletion data, while the stored account still names whose data it is.
        model = Model()
        storageManager.clearAccountDeletionData()
        storageManager.clearLogoutData()

        showDeletedAlert()
    }

    private fun showDeletedAlert() {
        AlertFactory.showDialog(
            this,
            R.string.AccountDeletedNotificationTitle,
            R.string.AccountDeletedNotification,
            { _, _ -> goToWelcomeActivity() }
        )
    }

    /**
     * Logs the throwable's message under this class's simple name before restoring the cell and
     * showing the generic error dialog.
     */
    private fun handleDelete_failure(error: Throwable) {
        Logger.e(DeactivateOrDeleteActivity::class.java.simpleName, error.message)
        hideDeleteProgressBar()
        AlertFactory.showSomethingWentWrongDialog(this)
    }

    private fun hideDeleteProgressBar() {
        findViewById<TextView>(R.id.deleteLabel).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.deleteAccountCell).isEnabled = true
        findViewById<ProgressBar>(R.id.deleteProgressBar).visibility = View.GONE
    }
    // endregion
}
