package com.android.steadywork.data.model.bean.workspace

/** A due schedule reminder, shown in the reminder dialog. */
class ScheduleRemindBean {
    var id: String = ""
    var steadyWorkId: String = ""
    var tenantId: Int = 0
    var title: String = ""
    /** When the schedule starts (ms). */
    var startTime: Long = 0
    /** When the reminder is due (ms). */
    var remindTime: Long = 0
}
