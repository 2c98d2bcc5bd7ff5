// Stand-in for the maker's meeting SDK (not served by any registry): the screen that tells of an
// incoming meeting call. Here a plain activity that shows who calls and the meeting number; the
// ids it is handed stay in its intent. Join enters the meeting's room (with no engine, only its
// state) and holds the host app's MeetingForegroundService while in it; Leave ends both.
package com.meeting.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.android.steadywork.app.service.MeetingForegroundService
import com.meeting.manager.ConferenceController

class MeetCallReminderActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Meeting call"
        val meetingNo = intent.getStringExtra(KEY_MEETING_NO).orEmpty()
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
        listOf(
            title.toString(),
            intent.getStringExtra(KEY_NICK_NAME).orEmpty(),
            "Meeting No. $meetingNo"
        ).forEach { layout.addView(TextView(this).apply { text = it }) }
        val room = ConferenceController.getInstance().roomState
        layout.addView(Button(this).apply {
            text = "Join"
            setOnClickListener {
                if (room.meetingId.get().isEmpty()) {
                    room.meetingId.set(meetingNo)
                    room.roomId.set(meetingNo)
                    MeetingForegroundService.startForegroundService(this@MeetCallReminderActivity)
                    text = "Leave"
                } else {
                    room.meetingId.set("")
                    room.roomId.set("")
                    MeetingForegroundService.stopService(applicationContext)
                    finish()
                }
            }
        })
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
