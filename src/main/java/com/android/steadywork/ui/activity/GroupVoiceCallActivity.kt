package com.android.steadywork.ui.activity

import android.os.Bundle
import android.view.View
import com.android.steadywork.R
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.manger.CallManager
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.util.MediaPlayerUtil
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.databinding.ActivityGroupVoiceCallBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * The voice call screen. It shows the call it is opened for: incoming or not (extra "type", a
 * CallStatusType), the caller ("fromNickName", else "fromImUserId", else "imUserId") and every
 * extra it was given (groupId, myTenantId, friendUserId, userId, autoAnswer, myImUserIds …). An
 * incoming call (channel groupId) becomes the user's call; it is answered by the button, or at
 * once with autoAnswer, and declined or left by hang-up. The screen closes when the call is over.
 */
class GroupVoiceCallActivity : BaseActivity<BaseViewModel, ActivityGroupVoiceCallBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        val isCallIn = intent.getIntExtra("type", CallStatusType.NOTHING.type) == CallStatusType.CALL_IN.type
        if (isCallIn) {
            mDatabind.tvTitle.setText(R.string.voice_call_incoming)
            intent.getStringExtra("groupId")?.let {
                CallManager.takeIncomingCall(it, intent.getIntExtra("myTenantId", 0),
                    intent.getStringExtra("fromImUserId") ?: intent.getStringExtra("imUserId"))
            }
        }
        mDatabind.tvCaller.text = listOf("fromNickName", "fromImUserId", "imUserId")
            .map { intent.getStringExtra(it) }
            .firstOrNull { !it.isNullOrEmpty() }
        val extras = intent.extras ?: Bundle()
        @Suppress("DEPRECATION")
        mDatabind.tvDetail.text = extras.keySet().sorted().joinToString("\n") { "$it: ${extras.get(it)}" }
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
