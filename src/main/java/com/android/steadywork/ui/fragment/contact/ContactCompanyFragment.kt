package com.android.steadywork.ui.fragment.contact

import android.os.Bundle
import com.android.steadywork.R
import com.android.steadywork.ui.adapter.contact.ContactCompanyAdapter
import com.android.steadywork.ui.adapter.contact.ContactItemDecoration
import com.android.steadywork.ui.fragment.friend.FriendsFragment

/** The current company's members, opened from the main drawer; the row above them opens the friends. */
class ContactCompanyFragment : ContactListFragment() {
    override val title = R.string.contact_company_title
    override val adapter = ContactCompanyAdapter()
    override val users get() = requestContactViewModel.getCompanyUsersResult

    override fun decoration() = ContactItemDecoration(requireContext())

    override fun load(tenantId: Int) = requestContactViewModel.getCompanyUsers(tenantId)

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        addEntry(R.string.friends_title, FriendsFragment::class.java)
    }
}
