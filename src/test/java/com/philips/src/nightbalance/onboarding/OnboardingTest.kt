/*
 * Drives onboarding with Robolectric on a signed-in base, clicking a control on each screen and
 * then following the activity that screen started, so screens must be followed in the order the
 * app launches them. The first test walks a first-login account from the intro through data
 * sharing, date of birth, specialist and distributor to confirmation. It checks that confirming
 * writes the choices to the backend account and to local storage and starts sensor pairing. The
 * second test makes each list request fail once and expects the change button to come back. The
 * third checks that a specialist without an institution is left out.
 */
package com.philips.src.nightbalance.onboarding

import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.dashboard.SignedInTest
import com.philips.src.nightbalance.dto.DistributorDto
import com.philips.src.nightbalance.dto.HospitalDto
import com.philips.src.nightbalance.dto.OnboardingDto
import com.philips.src.nightbalance.dto.SpecialistDto
import com.philips.src.nightbalance.dto.UpdateAccountRequestDto
import com.philips.src.nightbalance.firstpairing.PairLunoaSensorActivity
import com.philips.src.nightbalance.onboarding.confirmation.ChangeDistributorActivity
import com.philips.src.nightbalance.onboarding.confirmation.ChangeSpecialistActivity
import com.philips.src.nightbalance.onboarding.confirmation.OnboardingConfirmationActivity
import com.philips.src.nightbalance.tap
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Onboarding after a first login, ending in sensor pairing. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest : SignedInTest() {
    @Test
    fun firstLoginOnboardingSavesTheChoicesAndOpensPairing() {
        // First login with no specialists and no distributor, which the next assertion expects to
        // lead from login to the intro screen.
        account.apply { firstLogin = true; specialists = mutableListOf(); distributor = null }
        val next = logIn()
        assertEquals(OnboardingIntroActivity::class.java.name, next.component?.className)
        val intro = open(OnboardingIntroActivity::class.java, next).get()
        // The welcome label is expected to contain the account's first name.
        assertTrue(intro.findViewById<TextView>(R.id.welcomeLabel).text.contains("Sam"))
        click(intro.findViewById(R.id.continueButton))
        val sharing = follow(intro, DataSharingActivity::class.java)
        click(sharing.findViewById(R.id.specialistSwitch))
        click(sharing.findViewById(R.id.nextButton))
        val birth = follow(sharing, DateOfBirthActivity::class.java)
        // DatePicker months are zero-based, so month index 0 is the first month, matching the -01-
        // month checked after confirming.
        birth.findViewById<DatePicker>(R.id.datePicker).updateDate(1975, 0, 2)
        click(birth.findViewById(R.id.nextButton))
        val specialist = follow(birth, AddSpecialistActivity::class.java)
        // Saying the specialist can't be found opens a dialog, and tapping it moves on without a
        // specialist, which is why confirmation later shows the not-selected text.
        dialogAfter { click(specialist.findViewById(R.id.cantFindSpecialistButton)) }.tap()
        // nextStartedActivity both reads and removes the intent, so the distributor screen is
        // built from what the specialist screen started.
        val distributor = open(AddDistributorActivity::class.java, shadowOf(specialist).nextStartedActivity)
        click(distributor.get().findViewById(R.id.selectDistributorCell))
        // The distributor list arrives asynchronously and the picker is started only after that,
        // so the test waits before following it.
        waitFor("distributors") { shadowOf(distributor.get()).peekNextStartedActivity() != null }
        // Picks the first row, whose name and id 1 are checked after confirming.
        pick(follow(distributor.get(), SelectDistributorActivity::class.java), 0)
        // Pause and resume after the pick so the screen can redraw from its model before Next is
        // pressed.
        distributor.pause().resume()
        click(distributor.get().findViewById(R.id.nextButton))
        val confirm = follow(distributor.get(), OnboardingConfirmationActivity::class.java)

        fun label(id: Int) = confirm.findViewById<TextView>(id).text.toString()
        assertEquals("Sam Berg", label(R.id.nameValueLabel))
        // The expected text goes through the app's own formatter, so the check does not depend on
        // locale.
        assertEquals(DateUtils.convertDateFromBackendToMediumFormat("1975-01-02"), label(R.id.dateOfBirthValueLabel))
        assertEquals(confirm.getString(R.string.DetailNotSelected), label(R.id.specialistValueLabel))
        assertEquals("HomeCare Medical", label(R.id.distributorValueLabel))
        click(confirm.findViewById(R.id.confirmButton))
        // The account update is asynchronous, and pairing starts only after it finishes.
        waitFor("account update") { shadowOf(confirm).peekNextStartedActivity() != null }
        assertEquals(PairLunoaSensorActivity::class.java.name, started(confirm))
        assertFalse(account.firstLogin)
        // Expects the chosen date, the picked distributor's id, the specialist sharing switched on
        // earlier, and the device's default time zone.
        assertEquals(listOf("1975-01-02", 1, true, TimeZone.getDefault().id),
            listOf(account.dateOfBirth, account.distributor?.id, account.sharingOptions?.specialist, account.timezone))
        // Local storage must drop the first-login flag as well as the backend account.
        assertEquals(false, storage.loadModel()?.isFirstLogin)
    }

    @Test
    fun failedListRequestsGiveTheChangeButtonsBack() {
        logIn()
        // Opens the screen, seeds its model with an institution, a specialist and a distributor,
        // and makes the next GET on path answer 500. It then clicks the button and waits until the
        // button is enabled again and reads Change.
        fun <T : DisposableActivity> changeFails(type: Class<T>, button: Int, path: String) {
            val screen = open(type)
            screen.get().model.onboardingDto = OnboardingDto(HospitalDto(1, "City Sleep Clinic"),
                SpecialistDto("anna.berg@citysleep.example", "Dr. Anna Berg"), DistributorDto(1, "HomeCare Medical"))
            // Pause and resume after seeding so the screen can redraw from the new model.
            screen.pause().resume()
            backend.failNext("GET", path, 500)
            val change = screen.get().findViewById<Button>(button)
            click(change)
            waitFor("${type.simpleName} change button back") { change.isEnabled && change.text == screen.get().getString(R.string.Change) }
        }
        changeFails(AddDistributorActivity::class.java, R.id.changeDistributorButton, "/rest/v2/distributors")
        changeFails(AddSpecialistActivity::class.java, R.id.changeInstitutionButton, "/rest/v2/hospitals")
        // The specialist list path ends in the hospital id 1 seeded above.
        changeFails(AddSpecialistActivity::class.java, R.id.changeSpecialistButton, "/rest/v2/specialists/1")
        changeFails(ChangeDistributorActivity::class.java, R.id.changeDistributorButton, "/rest/v2/distributors")
        changeFails(ChangeSpecialistActivity::class.java, R.id.changeInstitutionButton, "/rest/v2/hospitals")
        changeFails(ChangeSpecialistActivity::class.java, R.id.changeSpecialistButton, "/rest/v2/specialists/1")
    }

    @Test
    fun specialistWithoutInstitutionIsLeftOutOnConfirm() {
        logIn()
        val confirm = open(OnboardingConfirmationActivity::class.java)
        confirm.get().model.apply {
            // Only a specialist is set, with no hospital and an empty update request; confirm must
            // still reach pairing while the account gains no specialist.
            onboardingDto = OnboardingDto(specialist = SpecialistDto("anna.berg@citysleep.example", "Dr. Anna Berg"))
            updateAccountData = UpdateAccountRequestDto()
        }
        click(confirm.get().findViewById(R.id.confirmButton))
        waitFor("account update") { shadowOf(confirm.get()).peekNextStartedActivity() != null }
        assertEquals(PairLunoaSensorActivity::class.java.name, started(confirm.get()))
        assertTrue(account.specialists.isEmpty())
    }
}
