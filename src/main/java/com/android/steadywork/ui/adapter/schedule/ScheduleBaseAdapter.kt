package com.android.steadywork.ui.adapter.schedule

import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.android.steadywork.ui.adapter.friend.BaseAdapter

/** The users a schedule's picker offers, grouped by letter (ScheduleSelectUserItemDecoration). */
class ScheduleBaseAdapter : BaseAdapter<ContactUserBean>()
