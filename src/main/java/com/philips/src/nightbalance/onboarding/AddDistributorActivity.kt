/*
 * Lets the user choose a distributor during onboarding, or skip that step, and then moves on to
 * confirmation. The model's onboardingDto holds the shared state. onResume reads its distributor
 * to pick between the "chosen" layout and the "tap to load" layout. Tapping the cell or the change
 * button loads the distributors on an IO thread, stores the list in the model and opens
 * SelectDistributorActivity. Coming back runs onResume again, which shows the chosen name. Errors
 * and non-200 responses log, show a dialog and put the spinners back to idle.
 */
package com.philips.src.nightbalance.onboarding

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.OnboardingApi
import com.philips.src.nightbalance.dto.DistributorDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.onboarding.confirmation.OnboardingConfirmationActivity
import com.philips.src.nightbalance.views.AlertFactory
import com.philips.src.nightbalance.views.ProgressButtonBorderless
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Response

open class AddDistributorActivity : DisposableActivity() {
    @Inject
    lateinit var onboardingApi: OnboardingApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setContentView(R.layout.activity_add_distributor)

        // This only sets the enabled state; the Next button gets its click handler from
        // enableNextButton, which onResume calls once a distributor exists.
        findViewById<ProgressButtonBorderless>(R.id.nextButton).isEnabled = model.onboardingDto?.distributor != null

        findViewById<Button>(R.id.cantFindDistributorButton).setOnClickListener { showSkipDialog() }
    }

    override fun onResume() {
        super.onResume()

        // This runs on every return to the screen, including back from SelectDistributorActivity,
        // so the label always shows the latest choice.
        if (model.onboardingDto?.distributor != null) {
            findViewById<TextView>(R.id.selectDistributorLabel).text = model.onboardingDto?.distributor?.name

            // Once a distributor is set, the cell no longer reloads the list; only the change
            // button does.
            findViewById<RelativeLayout>(R.id.selectDistributorCell).setOnClickListener(null)
            showChangeDistributorButton()
            enableNextButton()
        } else {
            // This resets a cell spinner that was left visible when an earlier load opened the
            // select screen.
            hideDistributorProgressBar()

            findViewById<RelativeLayout>(R.id.selectDistributorCell).setOnClickListener {
                showDistributorProgressBar()
                getDistributorList()
            }
        }
    }

    private fun hideDistributorProgressBar() {
        findViewById<ImageView>(R.id.distributorCellChevron).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.distributorProgressBar).visibility = View.GONE
    }

    private fun showDistributorProgressBar() {
        findViewById<ImageView>(R.id.distributorCellChevron).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.distributorProgressBar).visibility = View.VISIBLE
    }

    private fun showChangeDistributorButton() {
        findViewById<Button>(R.id.changeDistributorButton).visibility = View.VISIBLE
        findViewById<Button>(R.id.changeDistributorButton).isEnabled = true
        findViewById<Button>(R.id.changeDistributorButton).text = getString(R.string.Change)
        findViewById<ProgressBar>(R.id.changeDistributorProgressBar).visibility = View.GONE

        findViewById<Button>(R.id.changeDistributorButton).setOnClickListener {
            // Disabling the button and blanking its text while the spinner shows stops a second
            // tap from starting another request.
            findViewById<Button>(R.id.changeDistributorButton).isEnabled = false
            findViewById<Button>(R.id.changeDistributorButton).text = ""
            findViewById<ProgressBar>(R.id.changeDistributorProgressBar).visibility = View.VISIBLE
            getDistributorList()
        }
    }

    protected open fun enableNextButton() {
        findViewById<ProgressButtonBorderless>(R.id.nextButton).isEnabled = true
        findViewById<ProgressButtonBorderless>(R.id.nextButton).setOnClickListener { openConfirmationActivity() }
    }

    private fun getDistributorList() {
        // Results are observed on the main thread because both handlers change views.
        disposable = onboardingApi.getDistributors()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleGetDistributors_success(it)
                }, {
                    handleGetDistributors_failure(it)
                })
    }

    private fun handleGetDistributors_failure(error: Throwable) {
        Logger.e(AddDistributorActivity::class.java.simpleName, error.message)
        AlertFactory.showSomethingWentWrongDialog(this)

        findViewById<ProgressBar>(R.id.changeDistributorProgressBar).visibility = View.GONE
        findViewById<Button>(R.id.changeDistributorButton).setText(R.string.Change)
        // With no distributor chosen yet, the change button stays disabled after a failure.
        findViewById<Button>(R.id.changeDistributorButton).isEnabled = model.onboardingDto?.distributor != null

        findViewById<ImageView>(R.id.distributorCellChevron).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.distributorProgressBar).visibility = View.GONE
    }

    private fun handleGetDistributors_success(response: Response<List<DistributorDto>>) {
        // Retrofit delivers non-2xx responses here rather than to the error callback, so this
        // check sends them to the failure path. Even a 204 takes that path, because only exactly
        // 200 counts as success.
        if (response.code() == 200) {
            model.onboardingDto?.distributorList = response.body()
            openSelectDistributorActivity()
        } else {
            // Ends as a failed request, which also restores the change button.
            handleGetDistributors_failure(HttpException(response))
        }
    }

    private fun openSelectDistributorActivity() {
        startActivity(Intent(this, SelectDistributorActivity::class.java))
    }

    private fun showSkipDialog() {
        AlertFactory.showDialog(this, R.string.CantFindDistributor, R.string.CantFindDistributorNotification,
                R.string.SkipStep, DialogInterface.OnClickListener { _, _ -> skipAddingDistributor() },
                R.string.Cancel, DialogInterface.OnClickListener { _, _ -> })
    }

    protected open fun skipAddingDistributor() {
        // Clearing an earlier choice means confirmation sees no distributor when the step is
        // skipped.
        model.onboardingDto?.distributor = null
        openConfirmationActivity()
    }

    private fun openConfirmationActivity() {
        startActivity(Intent(this, OnboardingConfirmationActivity::class.java))
    }
}
