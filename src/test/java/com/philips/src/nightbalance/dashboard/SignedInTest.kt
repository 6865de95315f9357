package com.philips.src.nightbalance.dashboard

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.philips.src.nightbalance.AppTest
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.ble.SleepDataPacket
import com.philips.src.nightbalance.dto.DistributorDto
import com.philips.src.nightbalance.dto.FullSpecialistDto
import com.philips.src.nightbalance.login.LoginActivity
import com.philips.src.nightbalance.storage.SecureStorageManager
import org.joda.time.DateTime
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Account
import unsigned.Ubyte
import unsigned.Uint

/** Base of the dashboard and onboarding tests: an account in the backend stand-in, signed in through LoginActivity. */
abstract class SignedInTest : AppTest() {
    val email = "sam@example.com"
    val password = "Sleep#2020"
    lateinit var account: Account
    /** The app's own storage (the component's instance), valid after [logIn]. */
    lateinit var appStorage: SecureStorageManager

    @Before
    fun addAccount() {
        account = Account().apply {
            username = email; password = this@SignedInTest.password; firstLogin = false
            firstName = "Sam"; lastName = "Berg"; country = "AT"; consentApprovalTime = "2024-01-01 00:00:00"
            specialists = mutableListOf(
                FullSpecialistDto("anna.berg@citysleep.example", "Dr. Anna Berg", 1, "City Sleep Clinic"),
                FullSpecialistDto("tom.jansen@riverside.example", "Dr. Tom Jansen", 2, "Riverside Hospital"))
            distributor = DistributorDto(1, "HomeCare Medical")
        }
        backend.data.accounts += account
        bindBluetoothService()
    }

    /** Chooses Austria as the country screen does and logs in through LoginActivity; returns the screen login opened. */
    fun logIn(): Intent {
        val login = signIn(account)
        appStorage = login.storageManager
        return shadowOf(login).nextStartedActivity
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup()

    /** Clicks a view, or the inner button of a ProgressButton. */
    fun click(view: View) {
        (view.findViewById<Button>(R.id.button) ?: view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun started(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    /** Runs [action] and returns the dialog it led to. */
    fun dialogAfter(action: () -> Unit): AlertDialog {
        val before = ShadowDialog.getLatestDialog()
        action()
        waitFor("dialog") { ShadowDialog.getLatestDialog().let { it != null && it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** The rows of a RecyclerView, laid out tall enough to hold them all. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Taps row [position] of a search screen's list. */
    fun pick(screen: Activity, position: Int) {
        val list = screen.findViewById<ListView>(R.id.searchListView)
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    fun requestsTo(method: String, path: String) = backend.requests.filter { it.method == method && it.path == path }
}

/** A run as the sensor reports it: [usage] seconds from [start], [supine] % supine, [positive] % positive responses. */
fun sleepRun(id: Int, start: DateTime, usage: Int, supine: Int, positive: Int): SleepDataPacket {
    val z = Uint(0)
    val s = (start.millis / 1000).toInt()
    return SleepDataPacket(Uint(12), Uint(id), z, z, z, z, z, z, z, z, z, z, z, Uint(s), Uint(s + usage), Uint(usage), z,
        Uint(usage * supine / 100), z, z, Ubyte(supine), Ubyte(positive), Uint(usage), arrayOf())
}
