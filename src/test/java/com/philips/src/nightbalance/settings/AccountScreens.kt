package com.philips.src.nightbalance.settings

import android.content.ComponentName
import android.os.Binder
import com.philips.src.nightbalance.AppTest
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.click
import com.philips.src.nightbalance.common.CountryOfResidence
import com.philips.src.nightbalance.login.LoginActivity
import com.philips.src.nightbalance.type
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.Account

// Screen helpers of the account tests (A10-A19): taps, typing, the app's dialogs, and a login.

/** Robolectric connects bound services with a null name unless given one: give the Bluetooth service's. */
fun AppTest.nameBoundServices() =
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothService::class.java), Binder())

/** Creates an account in the stand-in and logs it in through LoginActivity; returns the account. */
fun AppTest.logIn(setUp: Account.() -> Unit = {}): Account {
    storage.saveCountryOfResidence(CountryOfResidence("Austria", "+43", "AT"))
    val account = Account().apply {
        username = "ann@example.com"; password = "Secret12!"; firstLogin = false; firstName = "Ann"; lastName = "Lee"
        setUp()
    }
    backend.data.accounts += account
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.type(R.id.input_email, account.username)
    login.type(R.id.input_password, account.password)
    login.click(R.id.confirmButton)
    waitFor("login") { shadowOf(login).peekNextStartedActivity() != null }
    shadowOf(login).clearNextStartedActivities()
    return account
}
