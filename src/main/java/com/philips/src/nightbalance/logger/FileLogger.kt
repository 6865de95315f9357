/*
 * Writes log lines to a text file in the directory named by java.io.tmpdir, one file per instance.
 * The writer is opened once when the instance is built. Each logging call writes a timestamped
 * line with its level and origin, then flushes so the entry reaches the file at once. finalize
 * closes the writer when the instance is collected.
 */
package com.philips.src.nightbalance.logger

import android.annotation.SuppressLint
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar

@SuppressLint("SdCardPath")
internal class FileLogger : Logger {
    // Android points java.io.tmpdir at the app's private cache directory, out of other apps' reach.
    private val storageDirectory: File = File(System.getProperty("java.io.tmpdir"))
    private val creationTime: String = System.currentTimeMillis().toString()
    /**
     * The name carries the creation time in milliseconds, so each instance writes its own file in
     * the app's cache directory.
     */
    private val file: File = File(storageDirectory, "SensorDevice_$creationTime.txt")

    private val writer: BufferedWriter

    private fun getCurrentTime(): String {
        // The pattern gives day and month without a year, then the time down to milliseconds.
        val formatter = SimpleDateFormat("dd-MM HH:mm:ss.SSS")
        val calendar = Calendar.getInstance()

        return formatter.format(calendar.time)
    }

    /**
     * Property initializers and init blocks run in declaration order, so file is already set when
     * this opens it.
     */
    init {
        writer = file.bufferedWriter()
    }

    override fun i(origin: String, msg: String?) {
        writer.write("${getCurrentTime()} ? INFO ? ${origin}: $msg")
        writer.newLine()
        writer.flush()
    }

    override fun d(origin: String, msg: String?) {
        writer.write("${getCurrentTime()} ? DEBUG ? ${origin}: $msg")
        writer.newLine()
        writer.flush()
    }

    override fun e(origin: String, msg: String?) {
        writer.write("${getCurrentTime()} ? ERROR ? ${origin}: $msg")
        writer.newLine()
        writer.flush()
    }

    override fun e(origin: String, msg: String?, err: Throwable?) {
        writer.write("${getCurrentTime()} ? ERROR ? ${origin}: $msg")
        writer.newLine()
        // The second line carries only the throwable's message, which the string template prints
        // as "null" when err or its message is null.
        writer.write("${getCurrentTime()} ? ERROR ? ${origin}: ${err?.message}")
        writer.newLine()
        writer.flush()
    }

    @Throws(IOException::class)
    protected fun finalize() {
        writer.close()
    }
}
