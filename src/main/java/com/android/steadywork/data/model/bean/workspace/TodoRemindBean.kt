package com.android.steadywork.data.model.bean.workspace

/** A due to-do reminder, shown in the reminder dialog. */
class TodoRemindBean
