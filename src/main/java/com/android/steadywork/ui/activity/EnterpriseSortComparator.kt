package com.android.steadywork.ui.activity

import com.android.steadywork.data.model.bean.EnterpriseInfo

/** Companies newest first: a later company has the higher tenant id. */
class EnterpriseSortComparator : Comparator<EnterpriseInfo> {
    override fun compare(o1: EnterpriseInfo, o2: EnterpriseInfo): Int = o2.tenantId.compareTo(o1.tenantId)
}
