package com.android.steadywork.data.model.bean.group

/** A member of a group. */
class SGroupUserInfoBean {
    var groupId: String = ""
    var imUserId: String = ""
    var tenantId: Int = 0
}
