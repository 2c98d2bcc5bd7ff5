package com.android.steadywork.app.manger

import com.android.steadywork.app.db.SGroupsDbController
import com.android.steadywork.data.model.bean.group.SGroupInfoBean
import java.util.concurrent.ConcurrentHashMap

/** The groups (chats) the user is in, kept in memory by group id and tenant, and on the device. */
object SGroupManager {

    private val groups = ConcurrentHashMap<String, SGroupInfoBean>()

    private fun key(groupId: String, tenantId: Int) = "${groupId}_$tenantId"

    fun getGroupInfo(groupId: String, tenantId: Int): SGroupInfoBean? = groups[key(groupId, tenantId)]

    /** The group of that id in any of the user's companies. */
    fun getGroupInfo(groupId: String): SGroupInfoBean? = groups.values.firstOrNull { it.groupId == groupId }

    /** Keeps the groups, replacing those of the same id and tenant; isSaveDb also stores them on the device. */
    fun saveSGroupInfo(list: List<SGroupInfoBean>, isSaveDb: Boolean) {
        for (bean in list) {
            groups[key(bean.groupId, bean.tenantId)] = bean
        }
        if (isSaveDb && list.isNotEmpty()) {
            SGroupsDbController.get().insertOrReplace(list)
        }
    }
}
