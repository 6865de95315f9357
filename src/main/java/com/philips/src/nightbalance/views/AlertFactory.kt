/*
 * Builds AlertDialogs from string resources and restyles each dialog's message and title text with
 * bundled fonts through setAlertFont. The show methods show the dialog first and set the font
 * afterwards, because the text views exist only once the dialog is shown. The create methods
 * instead return an unshown dialog and set the font from an on-show listener. The companion
 * object's flags are shared process-wide: one stops the pairing dialog from showing again until a
 * caller resets it, the other keeps a single unable-to-connect dialog on screen. The data-privacy
 * methods share one title and differ only in their message.
 */
package com.philips.src.nightbalance.views

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.pairing.SensorDeviceActivity
import java.lang.ref.WeakReference

/**
 * All factory methods related to alert dialogs should go in here.
 */
class AlertFactory {
    /**
     * State here is shared by every screen for the life of the process.
     */
    companion object {

        /**
         * True once the pairing dialog has shown; showPairingDialog does nothing until
         * shouldShowPairingDialog clears it, and shouldNotShowPairingDialog suppresses it without
         * showing anything.
         */
        private var hasPairingDialogBeenShown = false
        /**
         * Internal so code elsewhere in the module can read or reset it; OK and dismissal clear
         * it.
         */
        internal var isSomethingWentWrongShown = false
        /**
         * Held weakly so the flag does not keep a finished activity alive; it is only used to tell
         * whether the flag has gone stale.
         */
        private var somethingWentWrongScreen: WeakReference<Context>? = null

        fun shouldShowPairingDialog() {
            hasPairingDialogBeenShown = false
        }

        fun shouldNotShowPairingDialog() {
            hasPairingDialogBeenShown = true
        }

        fun showPairingDialog(context: Context) {
            if (hasPairingDialogBeenShown) return
            // Set before the dialog shows, so a second call returns at once even while this dialog
            // is still open.
            hasPairingDialogBeenShown = true
            // Pair opens SensorDeviceActivity from the same context; Cancel's empty listener only
            // dismisses.
            val onClickListener = { _: DialogInterface, _: Int -> openSensorDeviceActivity(context) }
            showDialog(
                context,
                R.string.NotificationNoDevicePairedTitle,
                R.string.NotificationNoDevicePaired,
                R.string.Pair,
                onClickListener,
                R.string.Cancel,
                { _, _ -> }
            )
        }

        /**
         * Shown at once with outside taps disabled, so the user has to pick retry or skip through
         * the caller's listeners.
         */
        fun showGenericFirmwareUpgradeFailedDialog(
            context: Context,
            tryAgainListener: DialogInterface.OnClickListener,
            skipUpdatelistener: DialogInterface.OnClickListener
        ) {
            val alert = AlertDialog.Builder(context)
                .setTitle(R.string.SensorDeviceUpdateFailedTitle)
                .setMessage(R.string.SensorDeviceUpdateFailedNotification)
                .setPositiveButton(R.string.TryAgain, tryAgainListener)
                .setNegativeButton(R.string.SkipUpdate, skipUpdatelistener)
                .create()
            alert.setCanceledOnTouchOutside(false)
            alert.show()
            setAlertFont(context, alert)
        }

        /**
         * Returned unshown; the caller decides when to call show.
         */
        fun createNewFirmwareAvailableDialog(
            context: Context,
            okListener: DialogInterface.OnClickListener,
            cancelListener: DialogInterface.OnClickListener
        ): AlertDialog {
            val alert = AlertDialog.Builder(context)
                .setTitle(R.string.SensorDeviceUpdateTitle)
                .setMessage(R.string.SensorDeviceUpdateNotification)
                .setPositiveButton(R.string.UpdateNow, okListener)
                .setNegativeButton(R.string.Cancel, cancelListener)
                .create()
            alert.setCanceledOnTouchOutside(false)
            // The dialog's views exist only once it shows, so the font is applied then.
            alert.setOnShowListener { setAlertFont(context, alert) }
            return alert
        }

        /**
         * The null listener on OK just dismisses the dialog.
         */
        fun createTimeoutDialog(context: Context): AlertDialog {
            val alert = AlertDialog.Builder(context)
                .setTitle(R.string.UpdateTimeOutTitle)
                .setMessage(R.string.UpdateTimeOutNotification)
                .setPositiveButton(R.string.OK, null)
                .create()
            alert.setCanceledOnTouchOutside(false)
            // The dialog's views exist only once it shows, so the font is applied then.
            alert.setOnShowListener { setAlertFont(context, alert) }

            return alert
        }

        /**
         * Same pattern as the firmware dialog: unshown, no outside-tap cancel, font applied on
         * show.
         */
        fun createSkipUpdateDialog(
            context: Context,
            skipUpdateListener: DialogInterface.OnClickListener,
            cancelListener: DialogInterface.OnClickListener
        ): AlertDialog {
            val alert = AlertDialog.Builder(context)
                .setTitle(R.string.SkipUpdate)
                .setMessage(R.string.SkipSensorDeviceUpdateNotification)
                .setPositiveButton(R.string.SkipUpdate, skipUpdateListener)
                .setNegativeButton(R.string.Cancel, cancelListener)
                .create()
            alert.setCanceledOnTouchOutside(false)
            // The dialog's views exist only once it shows, so the font is applied then.
            alert.setOnShowListener { setAlertFont(context, alert) }
            return alert
        }

        /**
         * No new-task flag is added, so the context should be an Activity.
         */
        internal fun openSensorDeviceActivity(context: Context) {
            val intent = Intent(context, SensorDeviceActivity::class.java)
            context.startActivity(intent)
        }

        fun showNewVersionAvailableDialog(context: Context) {
            // OK only dismisses.
            val onClickListener = { _: DialogInterface, _: Int -> }
            showDialog(
                context, R.string.NotificationNewVersionTitle,
                R.string.NotificationNewVersionAndroid, onClickListener
            )
        }

        /**
         * Two-button form; outside taps cancel unless cancelOnTouchOutside is false.
         */
        fun showDialog(
            context: Context,
            titleId: Int,
            messageId: Int,
            positiveId: Int,
            positiveClickedListener: DialogInterface.OnClickListener,
            negativeId: Int,
            negativeClickedListener: DialogInterface.OnClickListener,
            cancelOnTouchOutside: Boolean = true
        ) {
            val alert = AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(positiveId, positiveClickedListener)
                .setNegativeButton(negativeId, negativeClickedListener)
                .create()
            alert.setCanceledOnTouchOutside(cancelOnTouchOutside)
            alert.show()
            setAlertFont(context, alert)
        }

        /**
         * Single OK button; isCancellable only controls outside-tap cancelling.
         */
        fun showDialog(
            context: Context,
            titleId: Int,
            messageId: Int,
            onClickListener: DialogInterface.OnClickListener,
            isCancellable: Boolean = true
        ) {
            val alert = AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.OK, onClickListener)
                .create()
            alert.setCanceledOnTouchOutside(isCancellable)
            alert.show()
            setAlertFont(context, alert)
        }

        /**
         * A call with exactly four arguments resolves to this overload, because Kotlin prefers a
         * candidate that needs no default values; the result matches passing true.
         */
        fun showDialog(context: Context, titleId: Int, messageId: Int, onClickListener: DialogInterface.OnClickListener) =
            showDialog(context, titleId, messageId, onClickListener, true)

        /**
         * Takes plain strings rather than resource ids, and leaves outside-tap cancelling at the
         * dialog's default.
         */
        fun showDialog(
            context: Context,
            title: String,
            description: String,
            okListener: DialogInterface.OnClickListener
        ) {
            val alert = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(R.string.OK, okListener)
                .create()
            alert.show()
            setAlertFont(context, alert)
        }

        fun showSomethingWentWrongDialog(context: Context) {
            // Only one unable-to-connect dialog shows at a time. Further calls do nothing until it
            // is dismissed or the screen it is on is destroyed.
            if (!isSomethingWentWrongShown || (somethingWentWrongScreen?.get() as? Activity)?.isDestroyed != false) {
                isSomethingWentWrongShown = true
                // Remembers which screen owns the dialog, so a later call can tell whether the
                // flag has gone stale.
                somethingWentWrongScreen = WeakReference(context)

                val onClickListener = { _: DialogInterface, _: Int -> isSomethingWentWrongShown = false }
                val alert = AlertDialog.Builder(context)
                    .setTitle(R.string.NotificationUnableToConnectTitle)
                    .setMessage(R.string.NotificationUnableToConnect)
                    .setPositiveButton(R.string.OK, onClickListener)
                    .create()
                // Outside taps cannot dismiss it; OK and the back key clear the flag.
                alert.setCanceledOnTouchOutside(false)
                // Covers dismissal by the back key as well as by OK.
                alert.setOnDismissListener { isSomethingWentWrongShown = false }
                alert.show()
                setAlertFont(context, alert)
            }
        }

        /**
         * The message uses the standard android message view and the title uses the appcompat
         * alertTitle view; a view not found is left unchanged. Returns the same dialog so calls
         * can be chained.
         */
        fun setAlertFont(context: Context, alert: AlertDialog): AlertDialog {
            val typeface: Typeface? = ResourcesCompat.getFont(context, R.font.centrale_sans)
            val typefaceBold: Typeface? = ResourcesCompat.getFont(context, R.font.centrale_sans_bold)
            val view: TextView? = alert.findViewById(android.R.id.message)
            view?.typeface = typeface
            val alertTitle: TextView? = alert.findViewById(R.id.alertTitle)
            alertTitle?.typeface = typefaceBold

            return alert
        }

        /**
         * The trailing lambda selects the four-argument showDialog; OK only dismisses.
         */
        fun presentSpecialistInfo(context: Context) {
            showDialog(
                context,
                R.string.DataPrivacyTitle,
                R.string.DataPrivacyExplanation1
            ) { _, _ -> }
        }

        /**
         * Same title and button as the other privacy dialogs; only the message resource differs.
         */
        fun presentServicedeskInfo(context: Context) {
            showDialog(
                context,
                R.string.DataPrivacyTitle,
                R.string.DataPrivacyExplanation2
            ) { _, _ -> }
        }

        fun presentHomecareInfo(context: Context) {
            showDialog(
                context,
                R.string.DataPrivacyTitle,
                R.string.DataPrivacyExplanation3
            ) { _, _ -> }
        }

        fun presentNotificationsInfo(context: Context) {
            showDialog(
                context,
                R.string.DataPrivacyTitle,
                R.string.DataPrivacyExplanation4
            ) { _, _ -> }
        }

        /**
         * Last of the five privacy dialogs, again differing only in its message.
         */
        fun presentMarketingInfo(context: Context) {
            showDialog(
                context,
                R.string.DataPrivacyTitle,
                R.string.DataPrivacyExplanation5
            ) { _, _ -> }
        }
    }
}
