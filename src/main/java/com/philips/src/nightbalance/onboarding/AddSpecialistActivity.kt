/*
 * Runs an onboarding screen where the user picks an institution, then a specialist at that
 * institution, or skips both. onResume rebuilds the whole view state from model.onboardingDto, so
 * the screen shows whatever choices that object holds each time it returns to the front. Tapping a
 * cell or a change button shows a spinner and fetches a list through OnboardingApi on an IO
 * thread. A 200 response stores the list in onboardingDto and opens the matching selection screen;
 * any other result restores the controls and shows an error dialog. Next is enabled only when both
 * choices are set, and it leads to the distributor step.
 */
package com.philips.src.nightbalance.onboarding

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.OnboardingApi
import com.philips.src.nightbalance.dto.HospitalDto
import com.philips.src.nightbalance.dto.SpecialistDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_specialist.*
import retrofit2.HttpException
import retrofit2.Response
import javax.inject.Inject

/**
 * Open so that subclasses can override setUpNextButton and skipAddingSpecialist to change where
 * the screen leads.
 */
open class AddSpecialistActivity : DisposableActivity() {
    @Inject
    lateinit var onboardingApi: OnboardingApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setContentView(R.layout.activity_add_specialist)

        cantFindSpecialistButton.setOnClickListener { showSkipDialog() }

        setUpNextButton()
    }

    /**
     * State is read here rather than in onCreate, so that changes made to onboardingDto while
     * another screen was on top appear when this one resumes.
     */
    override fun onResume() {
        super.onResume()

        val hasInstitution = model.onboardingDto?.institution != null
        val hasSpecialist = model.onboardingDto?.specialist != null

        if (hasInstitution) {
            selectInstitutionLabel.text = model.onboardingDto?.institution?.name
            // Once an institution is chosen, the cell stops responding to taps, and changes go
            // through the change button instead.
            selectInstitutionCell.setOnClickListener(null)
            showChangeInstitutionButton()
            showSelectSpecialistCell()
        } else {
            hideInstitutionProgressBar()
            selectInstitutionCell.setOnClickListener {
                showInstitutionProgressBar()
                getInstitutionsList()
            }
        }

        if (hasSpecialist) {
            selectSpecialistLabel.text = model.onboardingDto?.specialist?.name
            showChangeSpecialistButton()
            selectSpecialistCell.setOnClickListener(null)
        } else {
            selectSpecialistLabel.setText(R.string.SelectSpecialist)
            hideChangeSpecialistButton()
            // The specialist cell is shown only when an institution exists, because the specialist
            // request needs the institution id.
            if (hasInstitution) {
                showSelectSpecialistCell()
            } else {
                hideSpecialistCell()
            }
        }

        // For example, an institution with no specialist leaves Next disabled, and so does a
        // specialist with no institution.
        nextButton.isEnabled = hasInstitution && hasSpecialist
    }

    /**
     * Subclasses can override this to give Next a different target.
     */
    protected open fun setUpNextButton() {
        nextButton.setOnClickListener { openAddDistributorActivity() }
    }

    private fun hideChangeSpecialistButton() {
        // INVISIBLE keeps the button's space in the layout, so the cell does not shift when it
        // hides.
        changeSpecialistButton.visibility = View.INVISIBLE
        changeSpecialistButton.isEnabled = false
        changeSpecialistProgressBar.visibility = View.GONE
    }

    private fun showChangeSpecialistButton() {
        changeSpecialistButton.visibility = View.VISIBLE
        changeSpecialistButton.isEnabled = true
        changeSpecialistButton.text = getString(R.string.Change)
        changeSpecialistProgressBar.visibility = View.GONE
        changeSpecialistButton.setOnClickListener { onChangeSpecialistClicked() }
    }

    private fun onChangeSpecialistClicked() {
        changeSpecialistButton.isEnabled = false
        // The label is cleared so the spinner shows in its place; the failure handler puts the
        // text back.
        changeSpecialistButton.text = ""
        changeSpecialistProgressBar.visibility = View.VISIBLE

        getSpecialistsList()
    }

    private fun showSelectSpecialistCell() {
        nameOfSpecialistLabel.visibility = View.VISIBLE
        selectSpecialistCell.visibility = View.VISIBLE
        hideSpecialistProgressBar()
        selectSpecialistCell.setOnClickListener {
            showSpecialistProgressBar()
            getSpecialistsList()
        }
    }

    private fun hideSpecialistCell() {
        nameOfSpecialistLabel.visibility = View.INVISIBLE
        selectSpecialistCell.visibility = View.INVISIBLE
        hideSpecialistProgressBar()
        selectSpecialistCell.setOnClickListener(null)
    }

    private fun hideSpecialistProgressBar() {
        specialistCellChevron.visibility = View.VISIBLE
        specialistProgressBar.visibility = View.INVISIBLE
    }

    private fun showSpecialistProgressBar() {
        specialistCellChevron.visibility = View.INVISIBLE
        specialistProgressBar.visibility = View.VISIBLE
    }

    private fun hideInstitutionProgressBar() {
        institutionCellChevron.visibility = View.VISIBLE
        institutionProgressBar.visibility = View.GONE
    }

    private fun showInstitutionProgressBar() {
        institutionCellChevron.visibility = View.INVISIBLE
        institutionProgressBar.visibility = View.VISIBLE
    }

    private fun showChangeInstitutionButton() {
        changeInstitutionButton.visibility = View.VISIBLE
        changeInstitutionButton.isEnabled = true
        changeInstitutionButton.text = getString(R.string.Change)
        changeInstitutionProgressBar.visibility = View.GONE
        changeInstitutionButton.setOnClickListener { onChangeInstitutionClicked() }
    }

    private fun onChangeInstitutionClicked() {
        changeInstitutionButton.isEnabled = false
        changeInstitutionButton.text = ""
        changeInstitutionProgressBar.visibility = View.VISIBLE

        getInstitutionsList()
    }

    private fun getInstitutionsList() {
        // Results are observed on the main thread because both handlers change views.
        setDisposable(
            onboardingApi.getHospitals()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        handleGetInstitutions_success(response)
                    },
                    { error ->
                        handleGetInstitutions_failure(error)
                    }
                )
        )
    }

    private fun handleGetInstitutions_failure(error: Throwable) {
        Logger.e(AddSpecialistActivity::class.java.simpleName, error.message)
        AlertFactory.showSomethingWentWrongDialog(this)

        changeInstitutionProgressBar.visibility = View.GONE
        changeInstitutionButton.setText(R.string.Change)
        // The button is enabled again only if an institution was already chosen, which means a
        // fetch started from the bare cell does not turn it on.
        changeInstitutionButton.isEnabled = model.onboardingDto?.institution != null

        // The cell's spinner is hidden as well, because a fetch can also start from the cell.
        institutionCellChevron.visibility = View.VISIBLE
        institutionProgressBar.visibility = View.GONE
    }

    private fun handleGetInstitutions_success(response: Response<List<HospitalDto>>) {
        // Only 200 counts as success. Any other code is handled as a failed request. The body is
        // stored as returned, even if null.
        if (response.code() == 200) {
            model.onboardingDto?.institutionList = response.body()
            openSelectInstitutionActivity()
        } else {
            // Ends as a failed request, which also restores the change button.
            handleGetInstitutions_failure(HttpException(response))
        }
    }

    private fun getSpecialistsList() {
        // If there is no institution or its id is null, no request is sent.
        model.onboardingDto?.institution?.id?.let {
            setDisposable(
                onboardingApi.getSpecialists(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { response ->
                            handleGetSpecialists_success(response)
                        },
                        { error ->
                            handleGetSpecialists_failure(error)
                        }
                    )
            )
        }
    }

    /**
     * Mirrors the institution failure handler, but restores the specialist controls.
     */
    private fun handleGetSpecialists_failure(error: Throwable) {
        Logger.e(AddSpecialistActivity::class.java.simpleName, error.message)
        AlertFactory.showSomethingWentWrongDialog(this)

        changeSpecialistProgressBar.visibility = View.GONE
        changeSpecialistButton.setText(R.string.Change)
        // The button is enabled again only if a specialist was already chosen.
        changeSpecialistButton.isEnabled = model.onboardingDto?.specialist != null

        specialistCellChevron.visibility = View.VISIBLE
        specialistProgressBar.visibility = View.GONE
    }

    private fun handleGetSpecialists_success(response: Response<List<SpecialistDto>>) {
        // Only 200 counts as success. Any other code is handled as a failed request. The body is
        // stored as returned, even if null.
        if (response.code() == 200) {
            model.onboardingDto?.specialistList = response.body()
            openSelectSpecialistActivity()
        } else {
            // A non-200 code is wrapped in an HttpException and ends here, the same as a network
            // error.
            handleGetSpecialists_failure(HttpException(response))
        }
    }

    private fun openSelectSpecialistActivity() {
        // The selection screen is expected to read specialistList, which is set just before this
        // call.
        startActivity(Intent(this, SelectSpecialistActivity::class.java))
    }

    private fun openSelectInstitutionActivity() {
        startActivity(Intent(this, SelectInstitutionActivity::class.java))
    }

    private fun showSkipDialog() {
        // The Cancel action does nothing itself, and the screen's state stays as it was.
        AlertFactory.showDialog(this, R.string.CantFindSpecialistNotificationTitle, R.string.CantFindSpecialistNotification,
                R.string.SkipStep, DialogInterface.OnClickListener { _, _ ->
            skipAddingSpecialist()
        },
                R.string.Cancel, DialogInterface.OnClickListener { _, _ ->
            // Do nothing
        })
    }

    /**
     * Both choices are cleared so that no partial selection carries into the next step, and then
     * the distributor screen opens. Subclasses can override this to skip somewhere else.
     */
    protected open fun skipAddingSpecialist() {
        // The null-safe calls mean that when onboardingDto is null, nothing is cleared, but the
        // next screen still opens.
        model.onboardingDto?.specialist = null
        model.onboardingDto?.institution = null
        openAddDistributorActivity()
    }

    private fun openAddDistributorActivity() {
        startActivity(Intent(this, AddDistributorActivity::class.java))
    }
}
