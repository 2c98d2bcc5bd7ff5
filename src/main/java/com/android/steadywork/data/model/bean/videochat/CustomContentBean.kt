package com.android.steadywork.data.model.bean.videochat

/** The custom content of a one-to-one call message: its channel. */
class CustomContentBean {
    var channelName: String = ""
    /** UserCallStatusBean.ChannelType type. */
    var channelType: Int = 0
}
