/*
 * Tests the information section: the adaptation-period page's two-segment control and the about
 * screen. The about screen shows version numbers, opens policy, terms and open-source texts in a
 * web view, and sends support to a browser. A country is saved and the Bluetooth service is bound
 * before each test.
 */
package com.philips.src.nightbalance.information

import android.content.Intent
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.philips.src.nightbalance.AppTest
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.click
import com.philips.src.nightbalance.common.CountryOfResidence
import com.philips.src.nightbalance.registration.ConsentContentActivity
import com.philips.src.nightbalance.views.SegmentedControl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The information pages and the about screen. */
@RunWith(RobolectricTestRunner::class)
class InformationTest : AppTest() {
    @Before
    fun setUp() {
        storage.saveCountryOfResidence(CountryOfResidence("Austria", "+43", "AT"))
        // The information screens are opened with the Bluetooth service already bound.
        bindBluetoothService()
    }

    private fun information() = Robolectric.buildActivity(InformationActivity::class.java).setup().get()

    /**
     * Gives back the resource id a drawable was created from, so images can be compared by id.
     */
    private fun ImageView.drawable() = shadowOf(drawable).createdFromResId

    @Test
    fun adaptationPeriodSegmentsSwapTextImageAndDots() {
        val info = information()
        // The therapy-data page is opened and followed first; the adaptation card is then clicked
        // on the same information screen.
        info.click(R.id.therapyDataCard)
        follow(info, TherapyDataInfoActivity::class.java)
        info.click(R.id.adaptationPeriodCard)
        val page = follow(info, AdaptationPeriodInfoActivity::class.java)
        val control = page.findViewById<SegmentedControl>(R.id.segmentedControl)
        // The right segment switches the text, the chart image and the active dot together, and
        // all three are checked.
        control.findViewById<android.widget.Button>(R.id.buttonRight).performClick()
        assertEquals(page.getString(R.string.AdaptationProgramNight39), page.findViewById<TextView>(R.id.description).text.toString())
        assertEquals(R.drawable.chart_3_9, page.findViewById<ImageView>(R.id.chartImage).drawable())
        assertEquals(R.drawable.dot_green, page.findViewById<ImageView>(R.id.pageIndicatorDot2).drawable())
        // Going back to the left segment restores the first text and image and moves the green dot
        // back to the first indicator.
        control.findViewById<android.widget.Button>(R.id.buttonLeft).performClick()
        assertEquals(page.getString(R.string.AdaptationProgramNight12), page.findViewById<TextView>(R.id.description).text.toString())
        assertEquals(R.drawable.chart_1_2, page.findViewById<ImageView>(R.id.chartImage).drawable())
        assertEquals(R.drawable.dot_green, page.findViewById<ImageView>(R.id.pageIndicatorDot1).drawable())
    }

    @Test
    fun aboutShowsVersionAndOpensTextsAndSupport() {
        val info = information()
        info.click(R.id.aboutCard)
        val about = follow(info, AboutActivity::class.java)
        // Version and UDI are checked with contains, since the labels hold more text around those
        // numbers.
        assertTrue(about.findViewById<TextView>(R.id.versioningInfo).text.contains("1.387.338"))
        assertTrue(about.findViewById<TextView>(R.id.udiLabel).text.contains("20210929"))
        assertEquals("1142207", about.findViewById<TextView>(R.id.refLabel).text.toString())

        val data = backend.data
        // Each link is paired with the text the backend holds for it; the web view must load
        // exactly that text.
        for ((link, text) in listOf(R.id.policyLink to data.privacyPolicy.privacy, R.id.termsLink to data.privacyPolicy.agreement,
                R.id.openSourceLink to data.openSourceLicense)) {
            about.click(link)
            // The text page starts only after its text is available, so the test waits for the
            // started activity.
            waitFor("text page") { shadowOf(about).peekNextStartedActivity() != null }
            val page = follow(about, ConsentContentActivity::class.java)
            assertEquals(text, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadData.data)
        }
        // The open-source text is fetched from the backend's opensource path.
        assertTrue(backend.requests.any { it.path == "/rest/v2/opensource" })

        about.click(R.id.supportLink)
        val browser = shadowOf(about).nextStartedActivity
        // The support link opens an ACTION_VIEW intent with an http URL.
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http", browser.data!!.scheme)
    }
}
