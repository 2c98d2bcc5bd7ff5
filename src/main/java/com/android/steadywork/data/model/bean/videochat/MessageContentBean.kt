package com.android.steadywork.data.model.bean.videochat

/** The content of a group call system message: its channel. */
class MessageContentBean {
    var channelName: String = ""
    /** UserCallStatusBean.ChannelType type. */
    var channelType: Int = 0
}
