package com.android.steadywork.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatFragment

/**
 * A group's chat page: hosts TUIGroupChatFragment for the group it is opened with (extras groupId,
 * groupName, groupType, tenantId).
 */
class ChatActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("groupName")
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, TUIGroupChatFragment.newInstance(intent.extras ?: Bundle()))
                .commit()
        }
    }
}
