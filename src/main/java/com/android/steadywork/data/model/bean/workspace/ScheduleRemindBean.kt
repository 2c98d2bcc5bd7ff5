package com.android.steadywork.data.model.bean.workspace

/** A due schedule reminder, shown in the reminder dialog. */
class ScheduleRemindBean
