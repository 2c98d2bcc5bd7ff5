// Stand-in for the maker's meeting SDK (not served by any registry): the screen that tells of an
// incoming meeting call. Here a plain activity that shows who calls and the meeting number; the
// ids it is handed stay in its intent.
package com.meeting.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

class MeetCallReminderActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Meeting call"
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
        listOf(
            title.toString(),
            intent.getStringExtra(KEY_NICK_NAME).orEmpty(),
            "Meeting No. " + intent.getStringExtra(KEY_MEETING_NO).orEmpty()
        ).forEach { layout.addView(TextView(this).apply { text = it }) }
        setContentView(layout)
    }

    companion object {
        private const val KEY_MEETING_NO = "meetingNo"
        private const val KEY_NICK_NAME = "operatorNickName"

        @JvmStatic
        fun startByMeetingNo(context: Context, meetingNo: String, myImUserId: String, groupId: String?, operatorNickName: String?) {
            val intent = Intent(context, MeetCallReminderActivity::class.java)
                .putExtra(KEY_MEETING_NO, meetingNo)
                .putExtra("myImUserId", myImUserId)
                .putExtra("groupId", groupId)
                .putExtra(KEY_NICK_NAME, operatorNickName)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
