package com.android.steadywork.data.model.enums

/** What a shared calendar lets the user do. */
enum class CalendarPermissionType(val type: Int) {
    ViewBasic(1),
    ViewDetails(2),
    Edit(3),
    Admin(4)
}
