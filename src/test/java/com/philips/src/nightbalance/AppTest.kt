package com.philips.src.nightbalance

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.common.CountryOfResidence
import com.philips.src.nightbalance.login.LoginActivity
import com.philips.src.nightbalance.storage.SecureStorageManager
import com.philips.src.nightbalance.storage.SecureStorageManagerImpl
import com.philips.src.nightbalance.views.AlertFactory
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Account
import stubs.backend.BackendStub
import stubs.keystore.AndroidKeyStore

/**
 * Base of the tests that run the app under Robolectric: the device keystore stand-in is installed
 * before the application is created, and the backend stand-in runs with its seeded state.
 */
abstract class AppTest {
    val backend: BackendStub get() = BackendStub.start()

    val app: LunoaApplication get() = RuntimeEnvironment.getApplication() as LunoaApplication

    /** The app's storage over its own preferences file, for setting up what a run left behind. */
    val storage: SecureStorageManager
        get() = SecureStorageManagerImpl(app.getSharedPreferences("preferences.secure", Context.MODE_PRIVATE), app.storageEncryptionEngine)

    /**
     * The stand-in's seeded state, no request of an earlier test still under way on RxJava's threads,
     * and no unable-to-connect dialog left counted as open by an earlier test.
     */
    @Before
    fun resetBackend() {
        Schedulers.shutdown()
        Schedulers.start()
        backend.reset()
        AlertFactory.isSomethingWentWrongShown = false
    }

    /** Pauses what a test left resumed, so that no upload timer of MainActivity runs on into later tests. */
    @After
    fun pauseResumedActivities() {
        ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).forEach {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(it)
        }
    }

    /** Runs the main looper, letting io threads work, until [done] holds or 15 s pass. */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Starts the activity that [from] started last, as Android would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from $from")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}, not ${type.name}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Chooses Austria as the country screen does, puts [account] in the stand-in and logs it in through LoginActivity, which is returned. */
    fun signIn(account: Account): LoginActivity {
        storage.saveCountryOfResidence(CountryOfResidence("Austria", "+43", "AT"))
        app.initializeApplicationComponent()
        if (backend.account(account.username) == null) backend.data.accounts += account
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.input_email, account.username)
        login.type(R.id.input_password, account.password)
        login.click(R.id.confirmButton)
        waitFor("login") { shadowOf(login).peekNextStartedActivity() != null }
        return login
    }

    /** Robolectric's bindService connects to what is set here: the real BluetoothService's binder. */
    fun bindBluetoothService(): BluetoothService {
        val service = Robolectric.buildService(BluetoothService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BluetoothService::class.java), service.onBind(Intent(app, BluetoothService::class.java)))
        return service
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun installKeystore() = AndroidKeyStore.install()
    }
}

/** Taps the view [id], or the inner button of a ProgressButton. */
fun Activity.click(id: Int) = findViewById<View>(id).let { (it.findViewById<Button>(R.id.button) ?: it).performClick() }

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/** The app's latest AlertDialog (AppCompat, which ShadowAlertDialog does not track). */
fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as AlertDialog?

val AlertDialog.title get() = findViewById<TextView>(R.id.alertTitle)?.text?.toString()

val AlertDialog.message get() = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun AlertDialog.tap(which: Int = DialogInterface.BUTTON_POSITIVE) {
    getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
