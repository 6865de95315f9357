/*
 * Lets the user pick or change the distributor in model.onboardingDto from a modal screen that
 * reuses the onboarding add-distributor layout. Tapping the cell or the Change button loads the
 * distributor list off the main thread, stores it in the model and opens
 * SelectDistributorActivity. onResume then rebuilds the screen from whatever distributor the model
 * holds. Save only closes the screen, since the choice already lives in the model, while the skip
 * dialog clears the distributor first.
 */
package com.philips.src.nightbalance.onboarding.confirmation

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.ModalActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.OnboardingApi
import com.philips.src.nightbalance.dto.DistributorDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.onboarding.SelectDistributorActivity
import com.philips.src.nightbalance.views.AlertFactory
import com.philips.src.nightbalance.views.ProgressButtonBorderless

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.HttpException
import retrofit2.Response

class ChangeDistributorActivity : ModalActivity() {

    @Inject
    lateinit var onboardingApi: OnboardingApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setContentView(R.layout.activity_add_distributor)
        findViewById<Button>(R.id.cantFindDistributorButton).setOnClickListener {
            showSkipDialog()
        }
        findViewById<LinearLayout>(R.id.pageIndicator).visibility = View.GONE
        setUpNextButton()
    }

    /**
     * Runs on first show and again each time this screen returns to the front, for example after
     * SelectDistributorActivity closes, so the label and buttons always match the current model.
     */
    override fun onResume() {
        super.onResume()
        if (model.onboardingDto?.distributor != null) {
            findViewById<TextView>(R.id.selectDistributorLabel).text = model.onboardingDto?.distributor?.name
            // Once a distributor is set, the cell stops reacting and only the Change button
            // reloads the list.
            findViewById<RelativeLayout>(R.id.selectDistributorCell).setOnClickListener(null)
            showChangeDistributorButton()
            enableNextButton()
        } else {
            hideDistributorProgressBar()
            // Each tap starts a new request; the spinner replaces the chevron until success or
            // failure.
            findViewById<RelativeLayout>(R.id.selectDistributorCell).setOnClickListener {
                showDistributorProgressBar()
                getDistributorList()
            }
        }
    }

    private fun hideDistributorProgressBar() {
        findViewById<ImageView>(R.id.distributorCellChevron).visibility =
                View.VISIBLE
        findViewById<ProgressBar>(R.id.distributorProgressBar).visibility =
                View.GONE
    }

    private fun showDistributorProgressBar() {
        findViewById<ImageView>(R.id.distributorCellChevron).visibility =
                View.INVISIBLE
        findViewById<ProgressBar>(R.id.distributorProgressBar).visibility =
                View.VISIBLE
    }

    /**
     * Resets the button to enabled with the Change label and no spinner, which also undoes the
     * loading state that its own click handler sets.
     */
    private fun showChangeDistributorButton() {
        findViewById<Button>(R.id.changeDistributorButton).visibility =
                View.VISIBLE
        findViewById<Button>(R.id.changeDistributorButton).isEnabled = true
        findViewById<Button>(R.id.changeDistributorButton).text = getString(R.string.Change)
        findViewById<ProgressBar>(R.id.changeDistributorProgressBar).visibility =
                View.GONE
        findViewById<Button>(R.id.changeDistributorButton).setOnClickListener {
            findViewById<Button>(R.id.changeDistributorButton).isEnabled = false
            findViewById<Button>(R.id.changeDistributorButton).text = ""
            findViewById<ProgressBar>(R.id.changeDistributorProgressBar).visibility =
                    View.VISIBLE
            getDistributorList()
        }
    }

    /**
     * Only enables and never disables; the initial state comes from setUpNextButton.
     */
    private fun enableNextButton() {
        findViewById<ProgressButtonBorderless>(R.id.nextButton).isEnabled = true
    }

    /**
     * Save is enabled only when the model already has a distributor, for example 'null' keeps it
     * disabled until onResume finds one.
     */
    private fun setUpNextButton() {
        findViewById<ProgressButtonBorderless>(R.id.nextButton).isEnabled =
                model.onboardingDto?.distributor != null
        findViewById<ProgressButtonBorderless>(R.id.nextButton).setText(R.string.Save)
        // Saving needs no extra step because the selection is written to the model elsewhere.
        findViewById<ProgressButtonBorderless>(R.id.nextButton).setOnClickListener { this.finish() }
    }

    /**
     * The request runs on the IO scheduler and both result handlers run on the main thread, which
     * they need because they touch views; the subscription is handed to setDisposable.
     */
    private fun getDistributorList() {
        setDisposable(onboardingApi.getDistributors()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> handleGetDistributors_success(response) },
                { error -> handleGetDistributors_failure(error) }
            )
        )
    }

    /**
     * Shared by network errors and by non-200 responses, which arrive wrapped in an HttpException.
     */
    private fun handleGetDistributors_failure(error: Throwable) {
        Logger.e(ChangeDistributorActivity::class.java.simpleName, error.message)
        AlertFactory.showSomethingWentWrongDialog(this)
        // Restoring the chevron and hiding the spinner lets the user tap the cell to retry, and a
        // change started from the button gets the button back.
        findViewById<ImageView>(R.id.distributorCellChevron).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.distributorProgressBar).visibility = View.GONE
        if (model.onboardingDto?.distributor != null) showChangeDistributorButton()
    }

    private fun handleGetDistributors_success(response: Response<List<DistributorDto>>) {
        // Only 200 counts as success; any other code, including other 2xx, is a failed request.
        if (response.code() == 200) {
            // The body may be null; it is stored as is before SelectDistributorActivity opens.
            model.onboardingDto?.distributorList = response.body()
            openSelectDistributorActivity()
        } else {
            handleGetDistributors_failure(HttpException(response))
        }
    }

    private fun openSelectDistributorActivity() {
        val intent = Intent(this, SelectDistributorActivity::class.java)
        startActivity(intent)
    }

    /**
     * Only Skip Step clears the distributor; Cancel does nothing and keeps the dialog's default
     * dismissal.
     */
    private fun showSkipDialog() {
        AlertFactory.showDialog(
            this, R.string.CantFindDistributor, R.string.CantFindDistributorNotification,
            R.string.SkipStep, DialogInterface.OnClickListener { dialog, which ->
                skipAddingDistributor()
            }, R.string.Cancel, DialogInterface.OnClickListener { _, _ -> }
        )
    }

    /**
     * Clearing before finish means the caller sees no distributor rather than a stale one.
     */
    private fun skipAddingDistributor() {
        model.onboardingDto?.distributor = null
        finish()
    }
}
