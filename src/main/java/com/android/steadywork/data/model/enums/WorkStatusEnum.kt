package com.android.steadywork.data.model.enums

/** A contact's employment state in a company. */
enum class WorkStatusEnum(val type: Int) {
    OnJob(1),
    LeaveOffice(2)
}
