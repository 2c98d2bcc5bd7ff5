/*
 * Callback for a message deletion. On success it first posts the system message bean to
 * eventViewModel.groupMessageDelete, then posts a MessageDeleteEvent on EventBus carrying the
 * message's groupId, its receiver and the system bean's messageIds as strings.
 */
package com.android.steadywork.ui.fragment.message

import com.android.steadywork.app.eventViewModel
import com.im.imsdk.bean.message.SystemMessageBean
import com.im.imsdk.entitys.MessageBean
import com.im.imsdk.v1.V2TIMCallback
import com.tencent.qcloud.tuikit.tuichat.bean.bus.MessageDeleteEvent
import org.greenrobot.eventbus.EventBus

class MessageDeleteCallback(
    private val systemMessageBean: SystemMessageBean,
    private val messageBean: MessageBean
) : V2TIMCallback {
    /**
     * Failure is dropped, so neither the LiveData nor EventBus hears of it.
     */
    override fun onError(code: Int, desc: String) {

    }

    override fun onSuccess() {
        // postValue may be called from any thread; observers get the value later on the main
        // thread.
        eventViewModel.groupMessageDelete.postValue(systemMessageBean)
        EventBus.getDefault().post(
            MessageDeleteEvent(
                messageBean.groupId,
                messageBean.receiver,
                systemMessageBean.messageIds.map { it.toString() }.toMutableList()
            )
        )
    }
}
