package com.android.steadywork.ui.adapter.friend

import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.data.model.bean.contact.FriendApplicationBean

/**
 * Applications to be the user's friend: the waiting ones first, then the handled ones, each group
 * in the order given; a row each with the applicant's name and message.
 */
class FriendsApplicationAdapter : BaseAdapter<FriendApplicationBean>() {
    override fun groupOf(item: FriendApplicationBean): String = App.instance.getString(
        if (item.status == 0) R.string.friend_application_waiting else R.string.friend_application_handled
    )

    override val order: Comparator<FriendApplicationBean> = compareBy { it.status != 0 }

    override fun info(item: FriendApplicationBean): String = item.message
}
