// Test helpers: the dialog the app's AlertFactory showed last (an androidx AlertDialog) and its texts.
package com.philips.src.nightbalance.entry

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.philips.src.nightbalance.R
import org.robolectric.shadows.ShadowDialog

fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

val AlertDialog.title get() = findViewById<TextView>(R.id.alertTitle)?.text?.toString()

val AlertDialog.message get() = findViewById<TextView>(android.R.id.message)?.text?.toString()
