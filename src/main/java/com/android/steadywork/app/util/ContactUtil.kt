package com.android.steadywork.app.util

import com.android.steadywork.app.appViewModel

object ContactUtil {
    /** The nickname of the contact imUserId of company tenantId, or defaultName when it is not known. */
    fun getNickNameByImUserId(imUserId: String, defaultName: String, tenantId: Int): String =
        appViewModel.getContactUserInfo(imUserId, tenantId)?.nickName ?: defaultName
}
