package com.android.steadywork.data.model.bean.workspace

/** An approval flow instance's status: 0 in progress, 1 revoked, 2 approved, 3 rejected. */
class InstanceStatusBean {
    var instanceId: String = ""
    var status: Int = 0
}
