package com.android.steadywork.ui.fragment.calendar

import com.android.steadywork.R
import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.android.steadywork.ui.adapter.calendar.ContactsDecoration
import com.android.steadywork.ui.adapter.calendar.SelectUserItemDecoration
import com.android.steadywork.ui.adapter.friend.BaseAdapter
import com.android.steadywork.ui.fragment.contact.ContactListFragment
import com.tencent.qcloud.tuicore.component.CustomLinearLayoutManager

/**
 * The calendar's user picker: picks users of the current company, for the people of a calendar
 * entry, or with argument "share" true for the contacts to share the calendar with.
 */
class SelectUserFragment : ContactListFragment() {
    private val share get() = arguments?.getBoolean("share") == true

    override val title get() = if (share) R.string.calendar_share_title else R.string.calendar_select_user_title
    override val adapter = BaseAdapter<ContactUserBean>().apply { picked = linkedSetOf() }
    override val users get() = requestContactViewModel.getCompanyUsersResult

    override fun decoration() =
        if (share) ContactsDecoration(requireContext()) else SelectUserItemDecoration(requireContext())

    override fun layoutManager() = CustomLinearLayoutManager(requireContext())

    override fun load(tenantId: Int) = requestContactViewModel.getCompanyUsers(tenantId)
}
