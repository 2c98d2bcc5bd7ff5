package com.android.steadywork.ui.fragment.contact

import android.os.Bundle
import com.android.steadywork.R
import com.android.steadywork.ui.adapter.contact.ContactCompanyAdapter
import com.android.steadywork.ui.adapter.contact.ContactItemDecoration
import com.android.steadywork.ui.fragment.calendar.SelectUserFragment
import com.android.steadywork.ui.fragment.friend.FriendsFragment
import com.android.steadywork.ui.fragment.schedule.ScheduleSelectUserFragment

/**
 * The current company's members, opened from the main drawer. The rows above them open the
 * friends and the user pickers of the calendar (for its people, and to share it) and of the
 * schedule.
 */
class ContactCompanyFragment : ContactListFragment() {
    override val title = R.string.contact_company_title
    override val adapter = ContactCompanyAdapter()
    override val users get() = requestContactViewModel.getCompanyUsersResult

    override fun decoration() = ContactItemDecoration(requireContext())

    override fun load(tenantId: Int) = requestContactViewModel.getCompanyUsers(tenantId)

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        addEntry(R.string.friends_title, FriendsFragment::class.java)
        addEntry(R.string.calendar_select_user_title, SelectUserFragment::class.java)
        addEntry(R.string.calendar_share_title, SelectUserFragment::class.java, Bundle().apply { putBoolean("share", true) })
        addEntry(R.string.schedule_select_user_title, ScheduleSelectUserFragment::class.java)
    }
}
