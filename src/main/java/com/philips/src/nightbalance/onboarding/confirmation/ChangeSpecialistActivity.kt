/*
 * Lets the user pick an institution and then a specialist, or skip both, and writes each choice
 * into model.onboardingDto. A tap on a cell or a Change button shows a spinner and fetches the
 * list from OnboardingApi on the io scheduler. Results come back on the main thread; an HTTP 200
 * stores the list in onboardingDto and opens the matching selection screen. When the user returns,
 * onResume redraws both cells, the Change buttons and Save from onboardingDto. The specialist
 * request needs an institution id, so the specialist cell only becomes usable once an institution
 * is set.
 */
package com.philips.src.nightbalance.onboarding.confirmation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.ModalActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.OnboardingApi
import com.philips.src.nightbalance.dto.HospitalDto
import com.philips.src.nightbalance.dto.SpecialistDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.onboarding.SelectInstitutionActivity
import com.philips.src.nightbalance.onboarding.SelectSpecialistActivity
import com.philips.src.nightbalance.views.AlertFactory
import com.philips.src.nightbalance.views.ProgressButtonBorderless

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.HttpException
import retrofit2.Response

/**
 * Activity used to change the specialist who is supervising the user's therapy,
 * or to disconnect from the specialist.
 *
 */
class ChangeSpecialistActivity : ModalActivity() {

    /**
     * Filled by the component.inject call in onCreate, which runs before any click handler can
     * start a request.
     */
    @Inject
    lateinit var onboardingApi: OnboardingApi

    //endregion ===================== FIELDS ===================== #endregion

    //region ===================== METHODS ===================== |#

    //region - - - - - - - - - - Overrides - - - - - - -

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        // The view lookups below, and those in onResume, need this layout to be set first.
        setContentView(R.layout.activity_add_specialist)
        findViewById<View>(R.id.cantFindSpecialistButton)
            .setOnClickListener { showSkipDialog() }
        findViewById<View>(R.id.pageIndicator).visibility = View.GONE
        // Save only closes the screen, because each selection is already written into
        // onboardingDto.
        setUpNextButton()
    }

    /**
     * Runs again each time a selection screen closes, so the whole UI is rebuilt here from
     * onboardingDto rather than in the response handlers.
     */
    override fun onResume() {
        super.onResume()
        val selectedInstitution = model.onboardingDto?.institution != null
        val selectedSpecialist = model.onboardingDto?.specialist != null
        if (selectedInstitution) {
            findViewById<TextView>(R.id.selectInstitutionLabel).text =
                model.onboardingDto?.institution?.name
            // Once an institution exists, its cell no longer reacts to taps; a new pick goes only
            // through the Change button.
            findViewById<View>(R.id.selectInstitutionCell).setOnClickListener(null)
            // Clears the spinner left showing by the request that opened the selection screen.
            hideInstitutionProgressBar()
            showChangeInstitutionButton()
            showSelectSpecialistCell()
        } else {
            hideInstitutionProgressBar()
            // No institution yet, so tapping the cell starts the fetch, and a successful fetch
            // opens SelectInstitutionActivity.
            findViewById<View>(R.id.selectInstitutionCell).setOnClickListener {
                showInstitutionProgressBar()
                getInstitutionsList()
            }
        }
        if (selectedSpecialist) {
            findViewById<TextView>(R.id.selectSpecialistLabel).text =
                model.onboardingDto?.specialist?.name
            showChangeSpecialistButton()
            findViewById<View>(R.id.selectSpecialistCell).setOnClickListener(null)
        } else {
            findViewById<TextView>(R.id.selectSpecialistLabel).setText(R.string.SelectSpecialist)
            hideChangeSpecialistButton()
            // Without an institution there is no id for getSpecialistsList, so the specialist cell
            // stays hidden.
            if (selectedInstitution) {
                showSelectSpecialistCell()
            } else {
                hideSpecialistCell()
            }
        }
        // Save is enabled only when both are set; for example, an institution with a null
        // specialist leaves it disabled.
        findViewById<ProgressButtonBorderless>(R.id.nextButton).isEnabled =
            selectedInstitution && selectedSpecialist
    }

    //endregion - - - - - - - - - - Overrides - - - - - - #endregion

    //region - - - - - - - - - - Private - - - - - - - - -

    private fun hideChangeSpecialistButton() {
        // INVISIBLE rather than GONE, so the button's space in the layout is kept.
        findViewById<Button>(R.id.changeSpecialistButton).visibility = View.INVISIBLE
        findViewById<Button>(R.id.changeSpecialistButton).isEnabled = false
        findViewById<ProgressBar>(R.id.changeSpecialistProgressBar).visibility = View.GONE
    }

    private fun showChangeSpecialistButton() {
        // Also shows the institution Change button, so the institution can still be changed once a
        // specialist is chosen.
        findViewById<Button>(R.id.changeInstitutionButton).visibility = View.VISIBLE
        findViewById<Button>(R.id.changeSpecialistButton).visibility = View.VISIBLE
        findViewById<Button>(R.id.changeSpecialistButton).isEnabled = true
        findViewById<Button>(R.id.changeSpecialistButton).text = getString(R.string.Change)
        findViewById<ProgressBar>(R.id.changeSpecialistProgressBar).visibility = View.GONE
        findViewById<Button>(R.id.changeSpecialistButton).setOnClickListener {
            onChangeSpecialistClicked()
        }
    }

    private fun onChangeSpecialistClicked() {
        // Disabling blocks a second request while one is running, and the empty text leaves room
        // for the button's progress bar.
        findViewById<Button>(R.id.changeSpecialistButton).isEnabled = false
        findViewById<Button>(R.id.changeSpecialistButton).text = ""
        findViewById<ProgressBar>(R.id.changeSpecialistProgressBar).visibility = View.VISIBLE
        this.getSpecialistsList()
    }

    private fun showSelectSpecialistCell() {
        findViewById<TextView>(R.id.nameOfSpecialistLabel).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.selectSpecialistCell).visibility = View.VISIBLE
        hideSpecialistProgressBar()
        // A tap swaps the chevron for a spinner and fetches the specialists for the current
        // institution.
        findViewById<View>(R.id.selectSpecialistCell).setOnClickListener {
            showSpecialistProgressBar()
            getSpecialistsList()
        }
    }

    private fun hideSpecialistCell() {
        findViewById<TextView>(R.id.nameOfSpecialistLabel).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.selectSpecialistCell).visibility = View.INVISIBLE
        hideSpecialistProgressBar()
        findViewById<View>(R.id.selectSpecialistCell).setOnClickListener(null)
    }

    /**
     * The chevron and the spinner take turns in the same cell; exactly one of them is visible.
     */
    private fun hideSpecialistProgressBar() {
        findViewById<View>(R.id.specialistCellChevron).visibility = View.VISIBLE
        findViewById<View>(R.id.specialistProgressBar).visibility = View.INVISIBLE
    }

    private fun showSpecialistProgressBar() {
        findViewById<View>(R.id.specialistCellChevron).visibility = View.INVISIBLE
        findViewById<View>(R.id.specialistProgressBar).visibility = View.VISIBLE
    }

    private fun setUpNextButton() {
        findViewById<ProgressButtonBorderless>(R.id.nextButton).setText(R.string.Save)
        findViewById<ProgressButtonBorderless>(R.id.nextButton).setOnClickListener {
            finish()
        }
    }

    private fun hideInstitutionProgressBar() {
        findViewById<View>(R.id.institutionCellChevron).visibility = View.VISIBLE
        findViewById<View>(R.id.institutionProgressBar).visibility = View.GONE
    }

    private fun showInstitutionProgressBar() {
        findViewById<View>(R.id.institutionCellChevron).visibility = View.INVISIBLE
        findViewById<View>(R.id.institutionProgressBar).visibility = View.VISIBLE
    }

    private fun showChangeInstitutionButton() {
        findViewById<Button>(R.id.changeInstitutionButton).visibility = View.VISIBLE
        findViewById<Button>(R.id.changeInstitutionButton).isEnabled = true
        findViewById<Button>(R.id.changeInstitutionButton).text = getString(R.string.Change)
        findViewById<ProgressBar>(R.id.changeInstitutionProgressBar).visibility = View.GONE
        findViewById<Button>(R.id.changeInstitutionButton).setOnClickListener {
            onChangeInstitutionClicked()
        }
    }

    private fun onChangeInstitutionClicked() {
        findViewById<Button>(R.id.changeInstitutionButton).isEnabled = false
        findViewById<Button>(R.id.changeInstitutionButton).text = ""
        findViewById<ProgressBar>(R.id.changeInstitutionProgressBar).visibility = View.VISIBLE
        this.getInstitutionsList()
    }

    private fun getInstitutionsList() {
        // The request runs on the io scheduler and is observed on the main thread, so both
        // handlers can change views directly. The subscription is passed to setDisposable.
        setDisposable(onboardingApi.getHospitals()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> handleGetInstitutions_success(response) }) { throwable -> handleGetInstitutions_failure(
                throwable
            ) }
        )
    }

    /**
     * On failure, the chevron comes back and the cell's listener is left as it was, so tapping
     * again retries. A change started from the button gets the button back.
     */
    private fun handleGetInstitutions_failure(error: Throwable) {
        // Logs the error message, which can be null, and shows the generic error dialog before
        // restoring the cell.
        Logger.e(ChangeSpecialistActivity::class.java.simpleName, error.message)
        AlertFactory.showSomethingWentWrongDialog(this)
        findViewById<View>(R.id.institutionCellChevron).visibility = View.VISIBLE
        findViewById<View>(R.id.institutionProgressBar).visibility = View.GONE
        if (model.onboardingDto?.institution != null) showChangeInstitutionButton()
    }

    private fun handleGetInstitutions_success(response: Response<List<HospitalDto>>) {
        // Only 200 counts as success; any other code, including other 2xx codes, is a failed
        // request. The body is stored as returned, even if null.
        if (response.code() == 200) {
            model.onboardingDto?.institutionList = response.body()
            // The spinner is not reset here; onResume hides it when the user returns from the
            // selection screen.
            openSelectInstitutionActivity()
        } else {
            handleGetInstitutions_failure(HttpException(response))
        }
    }

    private fun getSpecialistsList() {
        // Without an institution id the method returns and no request is sent.
        val institutionId = model.onboardingDto?.institution?.id ?: return
        setDisposable(onboardingApi.getSpecialists(institutionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> handleGetSpecialists_success(response) }) { throwable -> handleGetSpecialists_failure(
                throwable
            ) }
        )
    }

    private fun handleGetSpecialists_failure(error: Throwable) {
        // Follows the same recovery as the institution failure: log, alert, restore the chevron,
        // and re-arm the Change button only if a specialist is already stored.
        Logger.e(ChangeSpecialistActivity::class.java.simpleName, error.message)
        AlertFactory.showSomethingWentWrongDialog(this)
        findViewById<View>(R.id.specialistCellChevron).visibility = View.VISIBLE
        findViewById<View>(R.id.specialistProgressBar).visibility = View.GONE
        if (model.onboardingDto?.specialist != null) showChangeSpecialistButton()
    }

    private fun handleGetSpecialists_success(response: Response<List<SpecialistDto>>) {
        // Same 200-only rule as for institutions. Any other code goes to the failure path as an
        // HttpException, and the body is stored unchecked.
        if (response.code() == 200) {
            model.onboardingDto?.specialistList = response.body()
            // SelectSpecialistActivity opens with specialistList already stored, and onResume
            // redraws the cell and the spinner when it closes.
            openSelectSpecialistActivity()
        } else {
            handleGetSpecialists_failure(HttpException(response))
        }
    }

    private fun openSelectSpecialistActivity() {
        val intent = Intent(this, SelectSpecialistActivity::class.java)
        startActivity(intent)
    }

    private fun openSelectInstitutionActivity() {
        val intent = Intent(this, SelectInstitutionActivity::class.java)
        startActivity(intent)
    }

    private fun showSkipDialog() {
        // The positive button skips this step; the Cancel listener does nothing, so the dialog
        // only closes.
        AlertFactory.showDialog(this,
            R.string.CantFindSpecialistNotificationTitle,
            R.string.CantFindSpecialistNotification,
            R.string.SkipStep,
            { _, _ -> skipAddingSpecialist() },
            R.string.Cancel, { _, _ -> })
    }

    private fun skipAddingSpecialist() {
        // Clears both choices together, so the specialist is never kept for an institution that
        // was cleared, then closes without needing Save.
        model.onboardingDto?.specialist = null
        model.onboardingDto?.institution = null
        finish()
    }

    //endregion - - - - - - - - - - Private - - - - - - - #endregion

    //endregion ===================== METHODS ===================== #endregion
}
