package com.android.steadywork.data.model.bean.pc

/** The PC that asks the phone to unlock it. */
class PcInfoBean {
    var deviceName: String = ""
    var deviceId: String = ""
}
