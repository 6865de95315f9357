/*
 * Lets the user pick a country of residence from a fixed list and asks the server whether that
 * country is supported. Confirming saves the choice, rebuilds the application's Dagger component
 * and requests the latest app version on an io thread. A 404 shows a not-supported alert and
 * clears the saved choice; any other response starts WelcomeActivity. compositeDisposable holds
 * the request until onDestroy.
 */
package com.philips.src.nightbalance

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.NumberPicker

import com.philips.src.nightbalance.api.VersionApi
import com.philips.src.nightbalance.api.isInternetAvailable
import com.philips.src.nightbalance.common.CountryOfResidence
import com.philips.src.nightbalance.views.AlertFactory
import com.philips.src.nightbalance.views.ProgressButtonWhite

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class ChooseCountryOfResidenceActivity : DisposableActivity() {

    @Inject
    lateinit var versionApi: VersionApi

    /**
     * Assigned in initializeCountries, so setUpCountryPicker and selectCountry must run only after
     * it; each picker value is an index into this list.
     */
    private lateinit var countries: List<CountryOfResidence>

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setContentView(R.layout.activity_choose_country_of_residence)

        initializeCountries()
        setUpCountryPicker()
        // The minimum width follows the font scale: with scaledDensity 2.0 it is 360 px.
        findViewById<Button>(R.id.button).minWidth = (180 * resources.displayMetrics.scaledDensity).toInt()
        findViewById<ProgressButtonWhite>(R.id.confirmButton).setOnClickListener {
            selectCountry()
        }
        findViewById<ImageButton>(R.id.infoButton).setOnClickListener {
            showInfoAlert()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the pending version request keeps its callback from touching views of a
        // destroyed activity.
        compositeDisposable.clear()
    }

    private fun initializeCountries() {
        countries = listOf (
            CountryOfResidence("Australia", "+61", "AU"),
            CountryOfResidence("Austria", "+43", "AT"),
            CountryOfResidence("Belgium", "+32", "BE"),
            CountryOfResidence("Canada", "+1", "CA"),
            CountryOfResidence("Denmark", "+45", "DK"),
            CountryOfResidence("Finland", "+358", "FI"),
            CountryOfResidence("France", "+33", "FR"),
            CountryOfResidence("Germany", "+49", "DE"),
            CountryOfResidence("Italy", "+39", "IT"),
            CountryOfResidence("Luxembourg", "+352", "LU"),
            CountryOfResidence("Malta", "+356", "MT"),
            CountryOfResidence("Netherlands", "+31", "NL"),
            CountryOfResidence("New_Zealand", "+64", "NZ"),
            CountryOfResidence("Norway", "+47", "NO"),
            CountryOfResidence("Portugal", "+351", "PT"),
            CountryOfResidence("Spain", "+34", "ES"),
            CountryOfResidence("Sweden", "+46", "SE"),
            CountryOfResidence("Switzerland", "+41", "CH"),
            CountryOfResidence("United_Kingdom", "+44", "GB"),
            CountryOfResidence("United_States", "+1", "US")
        )
    }

    private fun showInfoAlert() {
        AlertFactory.showDialog(
            this,
            R.string.SelectCountryNotificationTitle,
            R.string.SelectCountryNotification,
            DialogInterface.OnClickListener { _, _ -> }
        )
    }

    private fun setUpCountryPicker() {
        // Underscores are shown as spaces, so New_Zealand appears as New Zealand; with min 0 and
        // max size - 1, each picker value maps to one countries entry.
        findViewById<NumberPicker>(R.id.countryPicker).displayedValues = countries.map { it.name.replace('_', ' ') }.toTypedArray()
        findViewById<NumberPicker>(R.id.countryPicker).minValue = 0
        findViewById<NumberPicker>(R.id.countryPicker).maxValue = countries.size - 1
        // Matched by code rather than dial prefix, since Canada and United_States share +1;
        // indexOfFirst gives -1 if the saved code is not in the list.
        storageManager.loadCountryOfResidence()?.let { country ->
            findViewById<NumberPicker>(R.id.countryPicker).value = countries.indexOfFirst { it.code == country.code }
        }
    }

    private fun selectCountry() {
        findViewById<ProgressButtonWhite>(R.id.confirmButton).showProgress()
        compositeDisposable.add(
            Observable.defer {
                storageManager.saveCountryOfResidence(countries[findViewById<NumberPicker>(R.id.countryPicker).value])
                (application as LunoaApplication).initializeApplicationComponent()
                (application as LunoaApplication).component.inject(this)
                versionApi.getLatestApplicationVersion()
            }.map { response -> response.code() == 404 }
                .onErrorReturn { isInternetAvailable() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { countryNotSupported ->
                    findViewById<ProgressButtonWhite>(R.id.confirmButton).stopProgress()
                    // True when the server answered 404, or when the request failed while
                    // isInternetAvailable() returned true; a failure without a connection gives
                    // false and continues to WelcomeActivity.
                    if(countryNotSupported) {
                        AlertFactory.showDialog(
                            this,
                            R.string.CountryNotSupportedTitle,
                            R.string.CountryNotSupportedMessage,
                            DialogInterface.OnClickListener { _, _ -> }
                        )
                        // With no saved country, SplashScreenActivity routes back to this screen
                        // on the next launch.
                        storageManager.clearCountryOfResidence()
                    }
                    else {
                        startActivity(Intent(this, WelcomeActivity::class.java))
                    }
                }
        )
    }
}
