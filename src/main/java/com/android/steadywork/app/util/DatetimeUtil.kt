package com.android.steadywork.app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Dates as the app shows them; date strings are "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
object DatetimeUtil {
    const val DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"

    fun formatDate(time: Long, pattern: String): String = formatDate(Date(time), pattern)

    fun formatDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    fun stringToCalendar(date: String): Calendar =
        Calendar.getInstance().apply { time = SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).parse(date)!! }

    /** A to-do's time: its date (yyyy-MM-dd), weekday and time (HH:mm), each when asked for. */
    fun formatCalendarToDo(calendar: Calendar, showDate: Boolean, showWeek: Boolean, showTime: Boolean): String =
        listOfNotNull("yyyy-MM-dd".takeIf { showDate }, "EEE".takeIf { showWeek }, "HH:mm".takeIf { showTime })
            .joinToString(" ") { formatDate(calendar.time, it) }
}
