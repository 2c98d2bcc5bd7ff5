package com.android.steadywork.app.manger

import com.android.steadywork.data.model.bean.group.SGroupUserInfoBean
import java.util.concurrent.ConcurrentHashMap

/** The members of the user's groups, kept in memory by group and tenant. */
object GroupMemberManager {

    private val members = ConcurrentHashMap<String, MutableMap<String, SGroupUserInfoBean>>()

    private fun key(groupId: String, tenantId: Int) = "${groupId}_$tenantId"

    /** The member imUserId of the group, or null when not known as a member. */
    fun searchByGroupIdAndImUserId(groupId: String, imUserId: String, tenantId: Int): SGroupUserInfoBean? =
        members[key(groupId, tenantId)]?.get(imUserId)

    /**
     * Stores the group's members in one step, replacing those of the same imUserId; isClear first
     * forgets the members known before, so the list becomes the whole membership.
     */
    fun insertOrReplaceInTx(groupId: String, isClear: Boolean, list: List<SGroupUserInfoBean>, tenantId: Int) {
        members.compute(key(groupId, tenantId)) { _, old ->
            val map = if (isClear || old == null) LinkedHashMap() else LinkedHashMap(old)
            for (member in list) {
                map[member.imUserId] = member
            }
            java.util.Collections.synchronizedMap(map)
        }
    }
}
