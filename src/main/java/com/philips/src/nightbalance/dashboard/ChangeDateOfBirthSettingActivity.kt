/*
 * Lets the user set or clear their date of birth. The picker starts at the stored date and cannot
 * go past today. Save sends the picked date and Remove sends a request for removal, both through
 * `updateAccountApi`. Each call runs on the IO scheduler, is observed on the main thread, and is
 * kept through `setDisposable`. A 200 response stores the returned account data in
 * `model.accountData` and shows a confirmation dialog whose button closes the screen. Any other
 * status, or any error, ends in `handleUpdateAccount_failure`.
 */
package com.philips.src.nightbalance.dashboard

import android.content.DialogInterface
import android.os.Bundle
import android.widget.Button
import android.widget.DatePicker
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.UpdateAccountApi
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.UpdateAccountRequestDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory
import com.philips.src.nightbalance.views.ProgressButtonBorderless
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import javax.inject.Inject
import org.joda.time.DateTime
import retrofit2.HttpException
import retrofit2.Response

class ChangeDateOfBirthSettingActivity : DisposableActivity() {

    @Inject lateinit var updateAccountApi: UpdateAccountApi

    /**
     * Injection comes before `setContentView` and the click wiring, so `updateAccountApi` is set
     * before either button can start a request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setContentView(R.layout.activity_change_date_of_birth_setting)
        val saveButton = findViewById<ProgressButtonBorderless>(R.id.saveButton)
        saveButton.setOnClickListener { saveChangesAndClose() }
        val removeButton = findViewById<Button>(R.id.removeDateOfBirthButton)
        removeButton.setOnClickListener { removeDateOfBirthAndClose() }
        setCurrentDate()
        val datePicker = findViewById<DatePicker>(R.id.datePicker)
        // Today's time is the upper limit, so future birth dates cannot be picked.
        datePicker.maxDate = DateTime.now().millis
    }

    /**
     * Shows progress on the save button, not on the remove button, because both success and
     * failure handlers stop progress on that button.
     */
    private fun removeDateOfBirthAndClose() {
        val saveButton = findViewById<ProgressButtonBorderless>(R.id.saveButton)
        saveButton.showProgress()
        // Only the `dateOfBirth` field is assigned on this request; it is the same field that
        // `saveChangesAndClose` fills with the picked date.
        val updateAccountRequest = UpdateAccountRequestDto()
        updateAccountRequest.dateOfBirth = ""
        setDisposable(
            updateAccountApi.updateAccount(updateAccountRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<Response<AccountDataResponseDto>> { response -> handleRemoveDob_success(response) },
                    Consumer<Throwable> { e -> handleUpdateAccount_failure(e) }
                )
        )
    }


    private fun handleRemoveDob_success(response : Response<AccountDataResponseDto>){
        findViewById<ProgressButtonBorderless>(R.id.saveButton).stopProgress()

        // A non-200 status throws inside the RxJava success consumer. The lambda observer passes
        // that throwable to the error consumer, so the failure dialog handles it.
        when (response.code()) {
            200 -> {
                model.accountData = response.body()
                // The screen closes only from the dialog's button, so the user sees the
                // confirmation before returning.
                AlertFactory.showDialog(
                        this,
                        R.string.SavedNotificationTitle,
                        R.string.DateOfBirthRemovedNotification,
                        DialogInterface.OnClickListener { _, _ ->
                            finish()
                        },
                        false
                )
            }
            else -> {
                throw HttpException(response)
            }
        }
    }


    private fun setCurrentDate() {
        model.accountData?.dateOfBirth?.let {
            // The stored value is parsed as `yyyy-MM-dd`. A value in another shape makes `parse`
            // throw `ParseException` out of `onCreate`.
            val date = SimpleDateFormat("yyyy-MM-dd").parse(it)
            // `Calendar.MONTH` and `DatePicker` both count months from zero, so the month passes
            // straight through. For example, "1985-03-07" sets year 1985, month 2, day 7.
            Calendar.getInstance().apply {
                time = date
                val datePicker = findViewById<DatePicker>(R.id.datePicker)
                datePicker.updateDate(
                        get(Calendar.YEAR),
                        get(Calendar.MONTH),
                        get(Calendar.DAY_OF_MONTH)
                )
            }
        }
    }

    private fun saveChangesAndClose() {
        val saveButton = findViewById<ProgressButtonBorderless>(R.id.saveButton)
        saveButton.showProgress()
        val updateAccountRequest = UpdateAccountRequestDto()

        // Adds one to the zero-based picker month to get the backend's `yyyy-MM-dd` form. For
        // example, year 1985, month 2, day 7 gives "1985-03-07".
        updateAccountRequest.dateOfBirth =
                String.format("%4d-%02d-%02d", findViewById<DatePicker>(R.id.datePicker).year,
                        1 + findViewById<DatePicker>(R.id.datePicker).month,
                        findViewById<DatePicker>(R.id.datePicker).dayOfMonth)

        // `subscribeOn` runs the request on the IO scheduler and `observeOn` brings the result
        // back to the main thread, where the handlers change views and show dialogs.
        setDisposable(
            updateAccountApi.updateAccount(updateAccountRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<Response<AccountDataResponseDto>> { response -> handleUpdateAccount_success(response) },
                    Consumer<Throwable> { e -> handleUpdateAccount_failure(e) }
                )
        )
    }

    /**
     * Handles the reply to a save. It differs from the removal handler only in the confirmation
     * text.
     */
    private fun handleUpdateAccount_success(response : Response<AccountDataResponseDto>){
        var saveButton = findViewById<ProgressButtonBorderless>(R.id.saveButton)
        saveButton.stopProgress()

        when (response.code()) {
            200 -> {
                // On a 200 the returned account data replaces `model.accountData`, which later
                // rebuilds of the account rows and `setCurrentDate` read from.
                model.accountData = response.body()
                AlertFactory.showDialog(
                        this,
                        R.string.SavedNotificationTitle,
                        R.string.DateOfBirthChangedNotification,
                        DialogInterface.OnClickListener { _, _ ->
                            finish()
                        },
                        false
                )
            }
            else -> {
                throw HttpException(response)
            }
        }
    }

    /**
     * Handles both network errors and non-200 replies rethrown by the success handlers. It stops
     * the spinner, shows a generic error dialog and logs the message, and leaves the screen open
     * so the user can try again.
     */
    private fun handleUpdateAccount_failure(error : Throwable){
        val saveButton = findViewById<ProgressButtonBorderless>(R.id.saveButton)
        saveButton.stopProgress()
        AlertFactory.showSomethingWentWrongDialog(this)
        Logger.e(ChangeDateOfBirthSettingActivity::class.java.simpleName, error.message)
    }
}
