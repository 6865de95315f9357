package com.philips.src.nightbalance.settings

import com.philips.src.nightbalance.AppTest
import com.philips.src.nightbalance.login.LoginActivity
import org.robolectric.Shadows.shadowOf
import stubs.backend.Account

// Login helper of the account tests; taps, typing and the app's dialogs are in AppTest.kt.

/** Creates an account in the stand-in and logs it in through LoginActivity; returns the account. */
fun AppTest.logIn(setUp: Account.() -> Unit = {}): Account {
    val account = Account().apply {
        username = "ann@example.com"; password = "Secret12!"; firstLogin = false; firstName = "Ann"; lastName = "Lee"
        setUp()
    }
    shadowOf(signIn(account)).clearNextStartedActivities()
    return account
}
