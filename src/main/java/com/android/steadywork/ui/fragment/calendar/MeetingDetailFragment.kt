package com.android.steadywork.ui.fragment.calendar

import android.os.Bundle
import com.android.steadywork.R
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.databinding.FragmentMeetingDetailBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * A meeting's page, opened from a meeting link: shows the meeting number (argument "meetingNum").
 */
class MeetingDetailFragment : BaseFragment<BaseViewModel, FragmentMeetingDetailBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvMeetingNum.text =
            getString(R.string.meeting_detail_number, arguments?.getString("meetingNum"))
    }
}
