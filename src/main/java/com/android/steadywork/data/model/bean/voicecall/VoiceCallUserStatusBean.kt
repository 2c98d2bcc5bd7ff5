package com.android.steadywork.data.model.bean.voicecall

import com.android.steadywork.data.model.bean.contact.ContactUserBean

/** A user in a voice/video call and the user's state in it. */
class VoiceCallUserStatusBean {
    var userId: String = ""
    var nickName: String = ""
    var avatar: String = ""
    var tenantId: Int = 0
    var channelId: String = ""
    /** The user who started the call. */
    var isInviter: Boolean = false
    /** 1 invited (not answered yet). */
    var status: Int = 1

    companion object {
        /** The entry of [user] in channel [channelId], invited and not answered yet; isSelf marks the caller who started it. */
        fun getDefault(user: ContactUserBean, isSelf: Boolean, channelId: String): VoiceCallUserStatusBean {
            val bean = VoiceCallUserStatusBean()
            bean.userId = user.imUserId
            bean.nickName = user.nickName
            bean.avatar = user.avatar
            bean.tenantId = user.tenantId
            bean.channelId = channelId
            bean.isInviter = isSelf
            return bean
        }
    }
}
