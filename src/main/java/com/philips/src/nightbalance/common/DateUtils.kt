/*
 * Converts between Joda DateTime, java.util.Date, epoch numbers and text. The backend uses two
 * patterns: a date-only one read and written in the device zone, and a date-time one treated as
 * UTC. Chart helpers treat a day as running from noon to noon.
 */
package com.philips.src.nightbalance.common

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

import unsigned.Uint

object DateUtils {
    private const val dobFormat = "yyyy-MM-dd"
    private const val backendDateTimeFormat = "yyyy-MM-dd HH:mm:ss"
    /**
     * True when dateTime is at or after the noon-based cutoff seven days earlier.
     */
    fun isInLocalWeekAgoNoon(dateTime: DateTime) = dateTime >= weekAgoNoon(dateTime)

    /**
     * Finds the start of the day seven days back in dateTime's own zone. It switches to the device
     * zone, keeping the instant, then adds 12 hours.
     */
    fun weekAgoNoon(dateTime: DateTime): DateTime = dateTime.minusDays(7).withTimeAtStartOfDay().toLocal().plusHours(12)

    /**
     * Moving back 12 hours before truncating maps 09:00 to the previous day's midnight and 13:00
     * to the same day's midnight.
     */
    fun toStartOfChartDay(dateTime: DateTime): DateTime = dateTime.minusHours(12).withTimeAtStartOfDay()

    fun DateTime.toLocal(): DateTime = this.withZone(DateTimeZone.getDefault())

    /**
     * Reads the value as epoch seconds; toDateTime multiplies it by 1000 as a Long, so any 32-bit
     * value fits.
     */
    fun toDateTime(uint: Uint): DateTime = uint.toLong().toDateTime(fromMillis = false)

    fun Long.toDateTime(fromMillis: Boolean = true): DateTime = if (fromMillis) {
        DateTime(this)
    } else {
        DateTime(this * 1000)
    }

    fun getCurrentMediumDate(): Date {
        return Calendar.getInstance().time

    }
    @Throws(ParseException::class)
    fun parseDate(dateTime: String): Long {
        val dateFormat = SimpleDateFormat(backendDateTimeFormat)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val date: Date = dateFormat.parse(dateTime)
        return date.time
    }

    /**
     * Calendar months are zero-based (0 is January). Hour, minute and second keep the current time
     * of day.
     */
    fun getDate(year: Int, month: Int, day: Int): Date {
        val cal = Calendar.getInstance()
        cal.set(year, month, day)
        return cal.time
    }

    fun toBackendFormat(date: Date): String {
        val format = SimpleDateFormat(dobFormat)
        return format.format(date)
    }

    fun toMediumDateFormat(date: Date): String = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date)
    fun toMediumDateTimeFormat(date: Date): String =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(date)

    fun toShortMediumDateTimeFormat(date: Date): String =
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault()).format(date)

    fun toShortDateFormat(date: Date): String = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date)

    /**
     * Parses in the device zone and default locale, giving local midnight of that date.
     */
    fun parseBackendDate(date: String): Date = SimpleDateFormat(dobFormat).parse(date)

    fun convertDateFromBackendToMediumFormat(date: String): String = toMediumDateFormat(parseBackendDate(date))

    /**
     * Mirrors parseDate: epoch milliseconds become the UTC backend text, so parseDate returns the
     * same value to the second.
     */
    fun convertToUtcBackendFormat(timestamp: Long): String {
        val dateTime = DateTime(timestamp, DateTimeZone.getDefault()).withZone(DateTimeZone.UTC)
        return DateTimeFormat.forPattern(backendDateTimeFormat).print(dateTime)
    }
}
