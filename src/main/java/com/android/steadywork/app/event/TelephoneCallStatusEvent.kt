package com.android.steadywork.app.event

/** EventBus event: the call's state changed to status (a CallStatusType type); type 1 the call began, 2 it ended. */
class TelephoneCallStatusEvent(val status: Int, val type: Int)
