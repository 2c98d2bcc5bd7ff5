package com.android.steadywork.ui.adapter.contact

import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.android.steadywork.ui.adapter.friend.BaseAdapter

/** The members of a company, grouped by letter (ContactItemDecoration draws the groups). */
class ContactCompanyAdapter : BaseAdapter<ContactUserBean>()
