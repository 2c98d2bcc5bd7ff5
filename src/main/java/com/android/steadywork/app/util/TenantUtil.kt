package com.android.steadywork.app.util

import com.android.steadywork.app.appViewModel

/** The user's companies as the chat cards name and colour them. */
object TenantUtil {
    private val colors = listOf("#327EDC", "#E8833A", "#2BAE66", "#D94F70", "#8E5CD9")

    /**
     * The name of the user's company tenantId, "" when the user is not in it: with "@" before it
     * (withAt), cut to six characters and "..." (isShort).
     */
    fun getTenantNameById(tenantId: Int, withAt: Boolean, isShort: Boolean): String {
        val name = appViewModel.enterpriseList.value?.firstOrNull { it.tenantId == tenantId }?.name ?: return ""
        val tagged = if (withAt) "@$name" else name
        return if (isShort && tagged.length > 6) tagged.substring(0, 6) + "..." else tagged
    }

    /** The colour (#RRGGBB) that tells the company apart from the others. */
    fun getColorByTenantId(tenantId: Int): String = colors[Math.floorMod(tenantId, colors.size)]
}
