package com.android.steadywork.ui.adapter.friend

import com.android.steadywork.data.model.bean.contact.ContactUserBean

/** The user's friends, grouped by letter (FriendItemDecoration draws the groups). */
class FriendsAdapter : BaseAdapter<ContactUserBean>()
