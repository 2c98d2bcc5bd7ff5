package com.android.steadywork.data.model.bean.group

import com.im.imsdk.bean.GroupKey

/** A group (chat) as the server describes it. */
class SGroupInfoBean {
    var groupId: String = ""
    var tenantId: Int = 0
    var groupName: String = ""
    var groupAvatar: String = ""
    var groupType: Int = 0
    /** The group's leader. */
    var imUserId: String = ""
    var isExternalGroup: Boolean = false
    var isTop: Boolean = false
    var isNoDisturb: Boolean = false
    /** 3: the group is dissolved. */
    var groupStatus: Int = 0
    /** 3: the user is no longer a member. */
    var memberStatus: Int = 0
    /** For an application's notice group, its ApplicationType type; else 0. */
    var applicationType: Int = 0

    val groupKey: GroupKey
        get() = GroupKey(groupId, tenantId)
}
