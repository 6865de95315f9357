/*
 * Checks which screen the splash activity routes to, and that removing the keystore provider
 * before application start leaves no error unhandled by RxJava. The routing tests build
 * SplashScreenActivity through its full setup, then use follow to require that exactly the
 * expected activity class was started next.
 */
package com.philips.src.nightbalance

import com.philips.src.nightbalance.common.CountryOfResidence
import io.reactivex.plugins.RxJavaPlugins
import java.security.Security
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.keystore.AndroidKeyStore

/** The launcher routes by the stored session and country. */
@RunWith(RobolectricTestRunner::class)
class SplashScreenTest : AppTest() {
    private fun launch() = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()

    @Test
    fun freshInstallOpensTheCountryScreen() {
        // Nothing is saved before launch, so the country screen is the expected route.
        follow(launch(), ChooseCountryOfResidenceActivity::class.java)
    }

    @Test
    fun storedCountryOpensWelcome() {
        storage.saveCountryOfResidence(CountryOfResidence("Austria", "+43", "AT"))
        follow(launch(), WelcomeActivity::class.java)
    }

    @Test
    fun keystoreFailureAtStartIsHandled() {
        val unhandled = mutableListOf<Throwable>()
        // Collects every error RxJava routes to its global handler, so the test can require that
        // none arose.
        RxJavaPlugins.setErrorHandler { unhandled += it }
        Security.removeProvider("AndroidKeyStore")
        try {
            app.onCreate()
            // Gives background work started by onCreate half a second to fail. Errors raised later
            // would go unrecorded.
            Thread.sleep(500)
        } finally {
            // Restoring the provider and the RxJava handler in finally keeps later tests working
            // even when onCreate throws.
            AndroidKeyStore.install()
            RxJavaPlugins.reset()
        }
        assertEquals(emptyList<Throwable>(), unhandled)
    }
}
