package com.android.steadywork.ui.activity

import android.os.Bundle
import com.android.steadywork.R
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.databinding.ActivityGroupVoiceCallBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * The voice call screen. It shows the call it is opened for: incoming or not (extra "type", a
 * CallStatusType), the caller ("fromNickName", else "fromImUserId", else "imUserId") and every
 * extra it was given (groupId, myTenantId, friendUserId, userId, autoAnswer, myImUserIds …).
 */
class GroupVoiceCallActivity : BaseActivity<BaseViewModel, ActivityGroupVoiceCallBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        if (intent.getIntExtra("type", CallStatusType.NOTHING.type) == CallStatusType.CALL_IN.type) {
            mDatabind.tvTitle.setText(R.string.voice_call_incoming)
        }
        mDatabind.tvCaller.text = listOf("fromNickName", "fromImUserId", "imUserId")
            .map { intent.getStringExtra(it) }
            .firstOrNull { !it.isNullOrEmpty() }
        val extras = intent.extras ?: Bundle()
        @Suppress("DEPRECATION")
        mDatabind.tvDetail.text = extras.keySet().sorted().joinToString("\n") { "$it: ${extras.get(it)}" }
    }
}
