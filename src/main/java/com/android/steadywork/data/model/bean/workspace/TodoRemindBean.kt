package com.android.steadywork.data.model.bean.workspace

/** A due to-do reminder, shown in the reminder dialog. */
class TodoRemindBean {
    var id: String = ""
    var steadyWorkId: String = ""
    var tenantId: Int = 0
    var title: String = ""
    /** When the to-do is due (ms). */
    var deadline: Long = 0
    /** When the reminder is due (ms). */
    var remindTime: Long = 0
}
