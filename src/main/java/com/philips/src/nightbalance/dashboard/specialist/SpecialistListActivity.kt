/*
 * Shows the account's specialists in a list and lets the user add or remove them. The list is
 * rebuilt from model.accountData on every resume and after each successful removal, so the model
 * holds the data rather than the adapter. Adding hands off to SelectSpecialistSettingActivity and
 * shows a notice when that screen returns 200. Removing sends the remaining specialists to
 * updateAccountApi and swaps the row's remove button for a progress bar while the call runs. It
 * then either stores the returned account data or shows an error dialog.
 */
package com.philips.src.nightbalance.dashboard.specialist

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.UpdateAccountApi
import com.philips.src.nightbalance.dashboard.FotaListener
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.OnboardingDto
import com.philips.src.nightbalance.dto.UpdateAccountRequestDto
import com.philips.src.nightbalance.dto.UpdateSpecialistDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Response

class SpecialistListActivity : FotaListener() {

    @Inject
    lateinit var updateAccountApi: UpdateAccountApi

    /**
     * Tags the add-specialist launch so onActivityResult reacts only to that screen's result.
     */
    private val addSpecialistRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setContentView(R.layout.activity_specialist_list)
        findViewById<View>(R.id.addSpecialistCardView).setOnClickListener { openAddSpecialistActivity() }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding here means any change to model.accountData made while this activity was in
        // the background shows up when it returns.
        setUpRecyclerView()
    }

    private fun openAddSpecialistActivity() {
        // A fresh OnboardingDto is set before launching, so the add flow starts with no leftover
        // values from an earlier run.
        model.onboardingDto = OnboardingDto()
        val intent = Intent(this, SelectSpecialistSettingActivity::class.java)
        startActivityForResult(intent, addSpecialistRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only result code 200 from the add request shows the notice; cancellations and any other
        // code are ignored.
        if (requestCode == addSpecialistRequestCode && resultCode == 200) {
            showSuccessfullyAddedAlert()
        }
    }

    private fun showSuccessfullyAddedAlert() {
        AlertFactory.showDialog(this,
                R.string.SpecialistAddedNotificaitonTitle,
                R.string.SpecialistAddedNotification,
                DialogInterface.OnClickListener { value, id -> })
    }

    private fun setUpRecyclerView() {
        // A new layout manager and adapter are made on each call, so the whole list is replaced
        // instead of notifying the old adapter of changes.
        val layout = LinearLayoutManager(this)
        val adapter = getSpecialistAdapter()

        findViewById<RecyclerView>(R.id.specialistsRecyclerView).apply {
            layoutManager = layout
            this.adapter = adapter
        }
    }

    private fun getSpecialistAdapter(): SpecialistsListAdapter {
        // Missing account data and a null specialist list both give an empty list, so the adapter
        // never gets null; toList gives the adapter its own copy.
        val specialistItems = model.accountData?.specialists?.toList() ?: emptyList()

        return SpecialistsListAdapter(this, specialistItems) { username, view ->
            showDeleteSpecialistWarning(username, view)
        }
    }

    private fun showDeleteSpecialistWarning(username: String, view: View) {
        // The display name for the message is looked up by the username the row passed in.
        val specialist = model.accountData?.specialists?.firstOrNull { item -> item.username == username }
        // Placeholders such as {0} in the resource text are turned into format specifiers
        val alertDialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.RemoveSpecialistWarningTitle))
                .setMessage(String.format(getString(R.string.RemoveSpecialistWarning).replace("\\{\\d\\}".toRegex(), "%1s"), specialist?.name))
                .setPositiveButton(getString(R.string.Remove)) { _, _ ->
                    deleteSpecialist(username, view)
                }
                .setNegativeButton(getString(R.string.Cancel)) { _, _ -> }
                .create()

        // setAlertFont runs after show so it can reach the views the dialog creates when it is
        // shown.
        alertDialog.show()
        AlertFactory.setAlertFont(this, alertDialog)
    }

    private fun deleteSpecialist(username: String, view: View) {
        // The row's remove button is hidden and its spinner shown while the request runs, so the
        // same row cannot be tapped again; both result handlers swap them back.
        val removeButton = view.findViewById<ImageButton>(R.id.removeButton)
        removeButton.visibility = View.GONE
        val progressBar = view.findViewById<ProgressBar>(R.id.removeProgressBar)
        progressBar.visibility = View.VISIBLE

        // The request carries the full remaining list, not the one to delete: with specialists A,
        // B and C, removing B sends [A, C] as username and hospitalId pairs.
        val requestDto = UpdateAccountRequestDto()
        requestDto.specialists = model.accountData?.specialists
                ?.filter { item -> item.username != username }
                ?.map { item -> UpdateSpecialistDto(item.username, item.hospitalId) }
        // The call runs on the IO scheduler and its result is delivered on the main thread, where
        // the row views can be changed; the subscription is kept in disposable.
        disposable = updateAccountApi.updateAccount(requestDto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->
                    handleUpdateAccount_success(response, view)
                }, Consumer { exception ->
                    handleUpdateAccount_failure(exception, view)
                })
    }

    private fun handleUpdateAccount_success(response: Response<AccountDataResponseDto>, view: View) {
        val removeButton = view.findViewById<ImageButton>(R.id.removeButton)
        removeButton.visibility = View.VISIBLE
        val progressBar = view.findViewById<ProgressBar>(R.id.removeProgressBar)
        progressBar.visibility = View.GONE

        // A non-200 reply is thrown from the success consumer, and RxJava routes an exception
        // thrown in onNext to the error consumer, so handleUpdateAccount_failure logs it and shows
        // the error dialog.
        if (response.code() != 200) {
            throw HttpException(response)
        } else {
            refreshData(response.body())
        }
    }

    private fun refreshData(accountDataResponse: AccountDataResponseDto?) {
        // The server's returned account replaces the local copy, so the rebuilt list matches the
        // server; a null body yields an empty list.
        model.accountData = accountDataResponse
        setUpRecyclerView()
    }

    private fun handleUpdateAccount_failure(error: Throwable, view: View) {
        Logger.e(SpecialistListActivity::class.java.simpleName, error.message)
        val removeButton = view.findViewById<ImageButton>(R.id.removeButton)
        removeButton.visibility = View.VISIBLE
        val progressBar = view.findViewById<ProgressBar>(R.id.removeProgressBar)
        progressBar.visibility = View.GONE
        AlertFactory.showSomethingWentWrongDialog(this)
    }
}
