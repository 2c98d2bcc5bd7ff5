package com.android.steadywork.ui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** A group's chat page in its plainest form: the group it was opened for. */
class ChatActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("groupName")
        setContentView(TextView(this).apply {
            text = "${intent.getStringExtra("groupName")}\n${intent.getStringExtra("groupId")}"
        })
    }
}
