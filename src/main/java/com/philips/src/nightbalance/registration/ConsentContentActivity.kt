/*
 * Shows one of three HTML documents: policy notice, terms of use or open source notice. Each
 * arrives as a base64 string under its own intent extra and is loaded into the WebView of a layout
 * specific to that document.
 */
package com.philips.src.nightbalance.registration

import android.os.Bundle
import android.webkit.WebView
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.R

class ConsentContentActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getString returns null when the key is missing, and a missing extras bundle gives null
        // too.
        val policyNotice = intent.extras?.getString("policy.notice", null)
        val termsOfUse = intent.extras?.getString("terms.of.use", null)
        val ossNotice = intent.extras?.getString("open.source", null)

        if (policyNotice == null && termsOfUse == null && ossNotice == null) {
            // finish() does not end onCreate, so the checks below still run; with no extras set,
            // all of them are skipped.
            finish()
        }

        if (policyNotice != null) {
            setContentView(R.layout.activity_policy_notice)
            // With the base64 encoding argument, the extra must hold base64-encoded HTML and not
            // plain markup.
            findViewById<WebView>(R.id.webView).loadData(
                policyNotice,
                "text/html",
                "base64"
            )
        }

        if (termsOfUse != null) {
            // If more than one extra is present, each later block replaces the content view, so
            // the last document in order (policy, terms, open source) is the one shown.
            setContentView(R.layout.activity_terms_of_use)
            findViewById<WebView>(R.id.webView).loadData(
                termsOfUse,
                "text/html",
                "base64"
            )
        }

        if (ossNotice != null) {
            setContentView(R.layout.activity_oss)
            findViewById<WebView>(R.id.webView).loadData(
                ossNotice,
                "text/html",
                "base64"
            )
        }

    }
}
