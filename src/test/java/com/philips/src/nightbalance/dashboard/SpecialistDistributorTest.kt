/*
 * Tests the specialists list and the distributor screen through their full edit flows, against the
 * test backend's account. Each test opens a list screen, removes or adds an entry through the
 * dialogs and picker screens, and checks both the visible list and `account` on the backend. An
 * add screen is opened from the intent the list screen started. After the add screen finishes, its
 * result code is passed back to the list screen, which must then show a confirmation dialog. The
 * list and add screens only stay in step if this order of calls is kept.
 */
package com.philips.src.nightbalance.dashboard

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.dto.HospitalDto
import com.philips.src.nightbalance.dto.OnboardingDto
import com.philips.src.nightbalance.dto.SpecialistDto
import com.philips.src.nightbalance.dashboard.distributor.DistributorListActivity
import com.philips.src.nightbalance.dashboard.distributor.SelectDistributorSettingActivity
import com.philips.src.nightbalance.dashboard.specialist.SelectSpecialistSettingActivity
import com.philips.src.nightbalance.dashboard.specialist.SpecialistListActivity
import com.philips.src.nightbalance.message
import com.philips.src.nightbalance.onboarding.SelectDistributorActivity
import com.philips.src.nightbalance.onboarding.SelectInstitutionActivity
import com.philips.src.nightbalance.onboarding.SelectSpecialistActivity
import com.philips.src.nightbalance.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The specialists list and add screen, the distributor screen and its list. */
@RunWith(RobolectricTestRunner::class)
class SpecialistDistributorTest : SignedInTest() {
    @Before
    fun signIn() {
        // Runs before every test, so each one starts signed in with the account's seeded
        // specialists and distributor.
        logIn()
    }

    /**
     * Reads the visible specialist names from the rows of the specialists recycler view, in
     * display order, so they can be compared with the account list.
     */
    private fun names(list: View) = rows(list.findViewById(R.id.specialistsRecyclerView)).map { it.findViewById<TextView>(R.id.specialistName).text.toString() }

    @Test
    fun removeAndAddSpecialists() {
        val list = open(SpecialistListActivity::class.java).get()
        val content = list.window.decorView
        // The seeded account starts with exactly two specialists, and row 0 is the one that is
        // removed next.
        assertEquals(listOf("Dr. Anna Berg", "Dr. Tom Jansen"), names(content))
        // The remove button opens a dialog, and tap() acts on it. The row is looked up again
        // inside the block, so the current first row is clicked.
        dialogAfter { rows(list.findViewById(R.id.specialistsRecyclerView))[0].findViewById<View>(R.id.removeButton).performClick() }.tap()
        // The removal completes asynchronously, so the view is polled until only one name is left
        // before the backend account is checked.
        waitFor("removal") { names(content) == listOf("Dr. Tom Jansen") }
        assertEquals(listOf("Dr. Tom Jansen"), account.specialists.map { it.name })

        click(list.findViewById(R.id.addSpecialistCardView))
        // nextStartedActivity takes the intent the add card started. The same intent is used
        // twice: to build the add screen, and later to route the result back to the list with
        // receiveResult.
        val request = shadowOf(list).nextStartedActivity
        val add = open(SelectSpecialistSettingActivity::class.java, request)
        click(add.get().findViewById(R.id.selectInstitutionCell))
        // The institution picker is launched only once the hospitals have loaded, so the test
        // waits for a started activity before following it.
        waitFor("hospitals") { shadowOf(add.get()).peekNextStartedActivity() != null }
        pick(follow(add.get(), SelectInstitutionActivity::class.java), 0)
        // Pausing and resuming makes the add screen show the institution that was just picked
        // before the specialist cell is used.
        add.pause().resume()
        click(add.get().findViewById(R.id.selectSpecialistCell))
        waitFor("specialists") { shadowOf(add.get()).peekNextStartedActivity() != null }
        val search = follow(add.get(), SelectSpecialistActivity::class.java)
        // The search text narrows the specialist list, so index 0 in pick is the first match for
        // that text.
        search.findViewById<EditText>(R.id.searchBar).setText("marc dub")
        pick(search, 0)
        add.pause().resume()
        assertEquals("Dr. Marc Dubois", add.get().findViewById<TextView>(R.id.selectSpecialistLabel).text.toString())
        click(add.get().findViewById(R.id.nextButton))
        waitFor("save") { add.get().isFinishing }
        // The new specialist is appended after the remaining one, not sorted into place.
        assertEquals(listOf("Dr. Tom Jansen", "Dr. Marc Dubois"), account.specialists.map { it.name })
        // Feeding the add screen's result code back to the list screen is what triggers the
        // added-notification dialog checked below.
        val added = dialogAfter { shadowOf(list).receiveResult(request, shadowOf(add.get()).resultCode, null) }
        assertEquals(list.getString(R.string.SpecialistAddedNotification), added.message)
    }

    @Test
    fun firstSpecialistIsSavedForAnAccountWithoutAList() {
        val add = open(SelectSpecialistSettingActivity::class.java)
        add.get().model.apply {
            // An account with a null specialists list is the edge case here: saving must create
            // the list with one entry and must not fail on the null.
            accountData = accountData!!.copy(specialists = null)
            onboardingDto = OnboardingDto(HospitalDto(1, "City Sleep Clinic"), SpecialistDto("marc.dubois@citysleep.example", "Dr. Marc Dubois"))
        }
        // The resume picks up the model changed above, so the next button saves that onboarding
        // selection.
        add.pause().resume()
        click(add.get().findViewById(R.id.nextButton))
        waitFor("save") { add.get().isFinishing }
        assertEquals(listOf("Dr. Marc Dubois"), account.specialists.map { it.name })
    }

    @Test
    fun removeAndAddDistributor() {
        val screen = open(DistributorListActivity::class.java).get()
        assertEquals("HomeCare Medical", screen.findViewById<TextView>(R.id.currentDistributorLabel).text.toString())
        dialogAfter { click(screen.findViewById(R.id.removeButton)) }.tap()
        waitFor("removal") { screen.findViewById<View>(R.id.addDistributorCardView).visibility == View.VISIBLE }
        assertNull(account.distributor)
        // The removal sends exactly one DELETE request, and its JSON body carries the removed
        // distributor's id.
        assertEquals("{\"id\":1}", requestsTo("DELETE", "/rest/v2/account/distributor").single().body)

        click(screen.findViewById(R.id.addDistributorCardView))
        val request = shadowOf(screen).nextStartedActivity
        val add = open(SelectDistributorSettingActivity::class.java, request)
        click(add.get().findViewById(R.id.selectDistributorCell))
        waitFor("distributors") { shadowOf(add.get()).peekNextStartedActivity() != null }
        // Index 1 picks the second distributor offered; the assertion below expects that entry's
        // name.
        pick(follow(add.get(), SelectDistributorActivity::class.java), 1)
        add.pause().resume()
        click(add.get().findViewById(R.id.nextButton))
        waitFor("save") { add.get().isFinishing }
        assertEquals("SleepWell Supplies", account.distributor?.name)
        val saved = dialogAfter { shadowOf(screen).receiveResult(request, shadowOf(add.get()).resultCode, null) }
        assertEquals(screen.getString(R.string.SavedNotification), saved.message)
    }
}
