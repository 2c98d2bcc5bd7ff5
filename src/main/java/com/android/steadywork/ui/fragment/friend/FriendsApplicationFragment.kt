/*
 * Fills ContactListFragment's hooks for friend applications: load asks the contact view model for
 * them, and users is the LiveData that the base class observes.
 */
package com.android.steadywork.ui.fragment.friend

import com.android.steadywork.R
import com.android.steadywork.ui.adapter.contact.FriendApplicationItemDecoration
import com.android.steadywork.ui.adapter.friend.FriendsApplicationAdapter
import com.android.steadywork.ui.fragment.contact.ContactListFragment

/** The applications to be the user's friend. */
class FriendsApplicationFragment : ContactListFragment() {
    override val title = R.string.friend_application_title
    override val adapter = FriendsApplicationAdapter()
    /**
     * A getter rather than a stored value, so the view model is first reached when the base
     * initView reads it.
     */
    override val users get() = requestContactViewModel.getFriendApplicationsResult

    override fun decoration() = FriendApplicationItemDecoration(requireContext())

    override fun load(tenantId: Int) = requestContactViewModel.getFriendApplications(tenantId)
}
