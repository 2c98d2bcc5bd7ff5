package com.android.steadywork.ui.activity

import android.os.Bundle
import android.view.View
import com.android.steadywork.R
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.manger.CallManager
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.util.ContactUtil
import com.android.steadywork.app.util.MediaPlayerUtil
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.databinding.ActivityGroupVoiceCallBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * The voice call screen. It shows the call it is opened for: incoming or not (extra "type", a
 * CallStatusType) and the caller: "fromNickName", else the name of the contact "fromImUserId"
 * (else "imUserId") of the company "myTenantId", else that IM id. An incoming call (channel
 * groupId) becomes the user's call; it is answered by the button, or at once with autoAnswer, and
 * declined or left by hang-up. The screen closes when the call is over.
 */
class GroupVoiceCallActivity : BaseActivity<BaseViewModel, ActivityGroupVoiceCallBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        val isCallIn = intent.getIntExtra("type", CallStatusType.NOTHING.type) == CallStatusType.CALL_IN.type
        val imUserId = intent.getStringExtra("fromImUserId") ?: intent.getStringExtra("imUserId")
        if (isCallIn) {
            mDatabind.tvTitle.setText(R.string.voice_call_incoming)
            intent.getStringExtra("groupId")?.let {
                CallManager.takeIncomingCall(it, intent.getIntExtra("myTenantId", 0), imUserId)
            }
        }
        mDatabind.tvCaller.text = intent.getStringExtra("fromNickName")?.takeIf { it.isNotEmpty() }
            ?: imUserId?.let { ContactUtil.getNickNameByImUserId(it, it, intent.getIntExtra("myTenantId", 0)) }
        mDatabind.btnAnswer.visibility = if (isCallIn) View.VISIBLE else View.GONE
        mDatabind.btnAnswer.setOnClickListener { answer() }
        mDatabind.btnHangUp.setOnClickListener { hangUp() }
        eventViewModel.callPhoneStatus.observe(this) { if (it == CallStatusType.NOTHING.type) finish() }
        if (isCallIn && intent.getBooleanExtra("autoAnswer", false)) answer()
    }

    private fun answer() {
        MediaPlayerUtil.stopMusic()
        GroupVoiceCallManger.getInstance().answer()
        mDatabind.btnAnswer.visibility = View.GONE
    }

    /** Declines the call while it rings (3), else leaves it: either way it is over here. */
    private fun hangUp() {
        val manager = GroupVoiceCallManger.getInstance()
        if (manager.callPhoneStatus == CallStatusType.CALL_IN.type) {
            manager.handlerVoice(3, manager.myImUserId)
        } else {
            manager.stopCall()
        }
        eventViewModel.callPhoneStatus.value = CallStatusType.NOTHING.type
    }
}
