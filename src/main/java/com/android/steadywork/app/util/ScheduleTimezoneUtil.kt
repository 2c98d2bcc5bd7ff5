package com.android.steadywork.app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Schedule times: the server gives them in Beijing time. A festival (calendar festival types 1 to
 * 5) falls on its date everywhere; other schedules and meetings (type 6) are moments in time.
 */
object ScheduleTimezoneUtil {
    private fun isFestival(calendarFestivalType: Int) = calendarFestivalType in 1..5

    /** The date string (DatetimeUtil's pattern, Beijing time) in the device's time zone. */
    @JvmStatic
    fun beijingStringToLocalCalendar(date: String, calendarFestivalType: Int): Calendar {
        if (isFestival(calendarFestivalType)) return DatetimeUtil.stringToCalendar(date)
        val format = SimpleDateFormat(DatetimeUtil.DATE_TIME_PATTERN, Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        return Calendar.getInstance().apply { time = format.parse(date)!! }
    }

    /** All day: a festival, or flagged all-day and starting at midnight. */
    @JvmStatic
    fun isTrustedAllDay(allDay: Boolean, startDate: String?, calendarFestivalType: Int): Boolean =
        isFestival(calendarFestivalType) || allDay && startDate?.endsWith("00:00:00") == true
}
