/*
 * Fills ContactListFragment's hooks for the user's friends: load asks the contact view model for
 * the friends of the company, and their answer arrives on users.
 */
package com.android.steadywork.ui.fragment.friend

import android.os.Bundle
import com.android.steadywork.R
import com.android.steadywork.ui.adapter.friend.FriendItemDecoration
import com.android.steadywork.ui.adapter.friend.FriendsAdapter
import com.android.steadywork.ui.fragment.contact.ContactListFragment

/** The user's friends; the row above them opens the applications to be a friend. */
class FriendsFragment : ContactListFragment() {
    override val title = R.string.friends_title
    override val adapter = FriendsAdapter()
    override val users get() = requestContactViewModel.getFriendsResult

    override fun decoration() = FriendItemDecoration(requireContext())

    override fun load(tenantId: Int) = requestContactViewModel.getFriends(tenantId)

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Runs after the base initView has set the adapter and asked for the friends; the row is
        // added as a header of that same adapter.
        addEntry(R.string.friend_application_title, FriendsApplicationFragment::class.java)
    }
}
