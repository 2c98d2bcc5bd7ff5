package com.android.steadywork.data.model.enums

/** The state of the user's call line. */
enum class CallStatusType(val type: Int) {
    NOTHING(0),
    CALL_IN(1),
    CALL_OUT(2),
    CALLING(3),
    BUSY(4),
    TIME_OUT(5),
    REJECT_OTHER(6),
    ERROR(7)
}
