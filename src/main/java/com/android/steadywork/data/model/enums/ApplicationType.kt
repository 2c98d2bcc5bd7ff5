package com.android.steadywork.data.model.enums

/** A company application; the types are the IM SDK's NotificationApplicationType ones. */
enum class ApplicationType(val type: Int) {
    Approval(1),
    Schedule(2),
    Meeting(3),
    CloudDrive(4),
    Mail(5)
}
