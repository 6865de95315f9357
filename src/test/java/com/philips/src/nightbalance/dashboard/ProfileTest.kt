/*
 * Covers the profile tab and AccountActivity with its editors. Each test starts after the @Before
 * step has added a birth date and mobile phone to the backend account and logged in. fromAccount
 * opens AccountActivity, lays out its rows, clicks one and follows to the editor it started, so
 * the row index picks the editor: 0 name, 1 date of birth, 2 e-mail, 3 password, 4 phone. Each
 * save reads the resulting dialog through dialogAfter. The test then checks the backend account
 * and, where relevant, the model kept in local storage.
 */
package com.philips.src.nightbalance.dashboard

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.dashboard.distributor.DistributorListActivity
import com.philips.src.nightbalance.dashboard.specialist.SpecialistListActivity
import com.philips.src.nightbalance.information.InformationActivity
import com.philips.src.nightbalance.message
import com.philips.src.nightbalance.pairing.SensorDeviceActivity
import com.philips.src.nightbalance.settings.SettingsActivity
import com.philips.src.nightbalance.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Account

/** The profile hub, the account overview and its editors. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : SignedInTest() {
    @Before
    fun signIn() {
        // These values are set before logIn, so the account data the app loads already holds the
        // date and phone the editors show.
        account.apply { dateOfBirth = "1980-05-17"; mobilePhonePrefix = "+43"; mobilePhone = "6641234567" }
        logIn()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.field(id: Int) = findViewById<EditText>(id)

    /**
     * row counts from the top of AccountActivity's list. follow returns the activity the click
     * started, cast to type.
     */
    private fun <T : Activity> fromAccount(row: Int, type: Class<T>): T {
        val screen = open(AccountActivity::class.java).get()
        rows(screen.findViewById(R.id.recyclerView))[row].performClick()
        return follow(screen, type)
    }

    @Test
    fun profileRowsOpenTheirScreens() {
        val main = open(MainActivity::class.java).get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.action_profile
        waitFor("profile tab") { main.supportFragmentManager.findFragmentById(R.id.fragmentView) is ProfileFragment }
        // Rows 1, 3 and 4 show the account's full name, its first specialist and its distributor.
        val rows = rows(main.findViewById<RecyclerView>(R.id.recyclerView))
        assertEquals("Sam Berg", rows[1].text(R.id.firstDescription))
        assertEquals("Dr. Anna Berg", rows[3].text(R.id.firstDescription))
        assertEquals("HomeCare Medical", rows[4].text(R.id.firstDescription))
        val screens = listOf(InformationActivity::class.java, AccountActivity::class.java, SensorDeviceActivity::class.java,
            SpecialistListActivity::class.java, DistributorListActivity::class.java, SettingsActivity::class.java)
        // Each click must start the screen at the same index. started takes the next started
        // activity, so each check sees only the screen its own click opened.
        screens.forEachIndexed { i, screen ->
            rows[i].performClick()
            assertEquals(screen.name, started(main))
        }
    }

    @Test
    fun accountRowsShowTheAccount() {
        val screen = open(AccountActivity::class.java).get()
        val rows = rows(screen.findViewById(R.id.recyclerView))
        // Rows 0 and 2 hold the full name and the e-mail, and row 4 joins prefix and number with a
        // space.
        assertEquals(listOf("Sam Berg", email), listOf(rows[0].text(R.id.firstDescription), rows[2].text(R.id.firstDescription)))
        assertEquals("+43 6641234567", rows[4].text(R.id.firstDescription))
    }

    @Test
    fun editName() {
        val edit = fromAccount(0, EditNameActivity::class.java)
        assertEquals("Sam", edit.field(R.id.input_name).text.toString())
        // With the surname empty, the inner button of the save ProgressButton is disabled.
        edit.field(R.id.input_surname).setText("")
        assertFalse(edit.findViewById<View>(R.id.saveButton).findViewById<Button>(R.id.button).isEnabled)
        edit.field(R.id.input_name).setText("Samuel")
        edit.field(R.id.input_surname).setText("Berg-Olsen")
        // The backend account and the locally stored model must both hold the new names, and
        // confirming the dialog finishes the editor.
        val saved = dialogAfter { click(edit.findViewById(R.id.saveButton)) }
        assertEquals(edit.getString(R.string.SavedNotification), saved.message)
        assertEquals(listOf("Samuel", "Berg-Olsen"), listOf(account.firstName, account.lastName))
        assertEquals("Berg-Olsen", storage.loadModel()?.accountData?.lastName)
        saved.tap()
        assertTrue(edit.isFinishing)
    }

    @Test
    fun editEmail() {
        // A second account lets the editor run into an address that is already in use.
        backend.data.accounts += Account().apply { username = "taken@example.com"; password = "Other#2020" }
        val edit = fromAccount(2, EditEmailActivity::class.java)
        fun save(first: String, second: String): String {
            edit.field(R.id.input_email).setText(first)
            edit.field(R.id.input_email_confirm).setText(second)
            return dialogAfter { click(edit.findViewById(R.id.saveButton)) }.message
        }
        // A mismatched confirmation gives EmailError2, a taken address gives EmailError1, and a
        // fresh matching address saves.
        assertEquals(edit.getString(R.string.EmailError2), save("new@example.com", "new@example.org"))
        assertEquals(edit.getString(R.string.EmailError1), save("taken@example.com", "taken@example.com"))
        assertEquals(edit.getString(R.string.SavedEmailNotification), save("new@example.com", "new@example.com"))
        assertEquals("new@example.com", account.username)
        // After the change, the model keeps the previous address as oldEmail.
        assertEquals(email, storage.loadModel()?.oldEmail)
    }

    @Test
    fun editPhone() {
        val edit = fromAccount(4, EditPhoneActivity::class.java)
        assertEquals("6641234567", edit.field(R.id.input_mobile_number).text.toString())
        edit.field(R.id.input_mobile_number).setText("6649876543")
        // The landline fields are filled too, so all four phone values can be checked on the
        // backend and the landline number in storage.
        edit.field(R.id.input_landline_prefix).setText("+43")
        edit.field(R.id.input_landline_number).setText("1234567")
        val saved = dialogAfter { click(edit.findViewById(R.id.saveButton)) }
        assertEquals(edit.getString(R.string.SavedNotification), saved.message)
        assertEquals(listOf("+43", "6649876543", "+43", "1234567"),
            listOf(account.mobilePhonePrefix, account.mobilePhone, account.phonePrefix, account.phone))
        assertEquals("1234567", storage.loadModel()?.accountData?.phone)
    }

    @Test
    fun changePassword() {
        val edit = fromAccount(3, ChangePasswordSettingActivity::class.java)
        fun save(current: String, new: String): String {
            edit.field(R.id.currentPasswordInput).setText(current)
            edit.field(R.id.newPasswordInput).setText(new)
            edit.field(R.id.confirmPasswordInput).setText(new)
            return dialogAfter { click(edit.findViewById(R.id.saveButton)) }.message
        }
        // 'weakpass' has no capital, digit or special character and gives PasswordError2. A wrong
        // current password together with a valid new one gives CurrentPasswordIncorrect.
        assertEquals(edit.getString(R.string.PasswordError2), save(password, "weakpass"))
        assertEquals(edit.getString(R.string.CurrentPasswordIncorrect), save("Wrong#2020", "Night#2021"))
        // A successful change must replace the stored token, so the old one is kept for
        // comparison.
        val oldToken = storage.loadToken()
        assertEquals(edit.getString(R.string.SavedNotification), save(password, "Night#2021"))
        assertEquals("Night#2021", account.password)
        assertNotEquals(oldToken, storage.loadToken())
    }

    @Test
    fun changeAndRemoveDateOfBirth() {
        val edit = fromAccount(1, ChangeDateOfBirthSettingActivity::class.java)
        val picker = edit.findViewById<DatePicker>(R.id.datePicker)
        // DatePicker months count from zero, so the month reads one lower than in the account's
        // date string.
        assertEquals(listOf(1980, 4, 17), listOf(picker.year, picker.month, picker.dayOfMonth))
        // Month index 11 is saved back as 12 in the account's yyyy-MM-dd string.
        picker.updateDate(1979, 11, 24)
        val changed = dialogAfter { click(edit.findViewById(R.id.saveButton)) }
        assertEquals(edit.getString(R.string.DateOfBirthChangedNotification), changed.message)
        assertEquals("1979-12-24", account.dateOfBirth)

        val removed = dialogAfter { click(edit.findViewById(R.id.removeDateOfBirthButton)) }
        assertEquals(edit.getString(R.string.DateOfBirthRemovedNotification), removed.message)
        assertNull(account.dateOfBirth)
        // Removing the date sends dateOfBirth as an empty string in the last PUT body, and the
        // backend account ends up with a null date.
        assertTrue(requestsTo("PUT", "/rest/v2/account").last().body!!.contains("\"dateOfBirth\":\"\""))
    }
}
