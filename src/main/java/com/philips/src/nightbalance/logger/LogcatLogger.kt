/*
 * Forwards each call to android.util.Log, using origin as the tag and an empty string for a null
 * message; the throwable overload attaches err only when it is non-null.
 */
package com.philips.src.nightbalance.logger

import android.annotation.SuppressLint
import android.util.Log

@SuppressLint("NewApi")
internal class LogcatLogger : Logger {
    override fun i(origin: String, msg: String?) {
        Log.i(origin, msg?: "")
    }

    override fun d(origin: String, msg: String?) {
        Log.d(origin, msg?: "")
    }

    override fun e(origin: String, msg: String?) {
        Log.e(origin, msg?: "")
    }

    override fun e(origin: String, msg: String?, err: Throwable?) {
        if (err == null) {
            Log.e(origin, msg?: "")
        } else {
            Log.e(origin, msg?: "", err)
        }
    }
}
