package com.android.steadywork.data.model.bean.bus

import android.os.Bundle

/** On a pad: show the page of navigation id navId (a meeting's detail) in the side pane, with bundle. */
class MeetingDetailBus(val navId: Int, val bundle: Bundle?)
