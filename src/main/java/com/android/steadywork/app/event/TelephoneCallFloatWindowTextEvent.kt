package com.android.steadywork.app.event

/** EventBus event: the text of the call's floating window (the call's time, or its state). */
class TelephoneCallFloatWindowTextEvent(val text: String)
