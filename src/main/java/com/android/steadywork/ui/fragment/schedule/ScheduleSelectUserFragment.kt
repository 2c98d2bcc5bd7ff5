/*
 * Reuses the contact list page to pick members of a company for a schedule. It swaps in its own
 * title, adapter, row decoration and layout manager; load asks for the given company's users, and
 * users points at the holder that request fills.
 */
package com.android.steadywork.ui.fragment.schedule

import com.android.steadywork.R
import com.android.steadywork.ui.adapter.schedule.ScheduleBaseAdapter
import com.android.steadywork.ui.adapter.schedule.ScheduleSelectUserItemDecoration
import com.android.steadywork.ui.fragment.contact.ContactListFragment
import com.tencent.qcloud.tuicore.component.CustomLinearLayoutManager

/** The schedule's user picker: picks users of the current company for a schedule. */
class ScheduleSelectUserFragment : ContactListFragment() {
    override val title = R.string.schedule_select_user_title
    /**
     * picked starts as an empty insertion-ordered set, so the picks keep the order in which they
     * were added.
     */
    override val adapter = ScheduleBaseAdapter().apply { picked = linkedSetOf() }
    override val users get() = requestContactViewModel.getCompanyUsersResult

    override fun decoration() = ScheduleSelectUserItemDecoration(requireContext())

    override fun layoutManager() = CustomLinearLayoutManager(requireContext())

    override fun load(tenantId: Int) = requestContactViewModel.getCompanyUsers(tenantId)
}
