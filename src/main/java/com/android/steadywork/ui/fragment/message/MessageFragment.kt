package com.android.steadywork.ui.fragment.message

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.data.model.bean.event.EventGroupConversationBean
import com.android.steadywork.databinding.FragmentMessageBinding
import com.android.steadywork.ui.activity.MainActivity
import com.android.steadywork.ui.adapter.message.ConversationAdapter
import com.im.imsdk.conversation.ConversationManager
import com.im.imsdk.event.GroupMessageDeleteEvent
import com.im.imsdk.event.IMEventManager
import com.im.imsdk.v1.V2TIMConversation
import com.im.imsdk.v1.V2TIMConversationListener
import com.im.imsdk.v1.V2TIMManager
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The message tab's page: the current company's conversations as the IM SDK keeps them, the
 * newest message first, each with its name, last message and unread count. It follows new,
 * changed and deleted conversations, the unread counts of a sync (EventGroupConversationBean) and
 * the current company; a tap opens that chat as MainActivity opens one. The IM server's deletion
 * notices delete their messages through the IM SDK (MessageDeleteCallback), and the list follows.
 */
class MessageFragment : BaseFragment<BaseViewModel, FragmentMessageBinding>() {
    private val conversationAdapter = ConversationAdapter()

    private val conversationListener = object : V2TIMConversationListener() {
        override fun onNewConversation(conversationList: List<V2TIMConversation>) = refresh()

        override fun onConversationChanged(conversationList: List<V2TIMConversation>) = refresh()

        override fun onConversationDeleted(groupIDList: List<String>) = refresh()
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mDatabind.recyclerView.adapter = conversationAdapter
        conversationAdapter.setOnItemClickListener { _, _, position ->
            (requireActivity() as MainActivity).openChat(conversationAdapter.data[position])
        }
        V2TIMManager.getConversationManager().addConversationListener(conversationListener)
        EventBus.getDefault().register(this)
        IMEventManager.register(this)
    }

    override fun createObserver() {
        super.createObserver()
        appViewModel.currentTenantId.observe(viewLifecycleOwner, FunctionObserver { refresh() })
        eventViewModel.groupMessageDelete.observe(viewLifecycleOwner, FunctionObserver { refresh() })
    }

    fun onEvent(event: GroupMessageDeleteEvent) {
        V2TIMManager.getMessageManager().deleteMessages(event.messageBean.groupId, event.messageBean.receiver,
            event.systemMessageBean.messageIds, MessageDeleteCallback(event.systemMessageBean, event.messageBean))
    }

    /** A synced conversation: its unread count is read again with the list. */
    @Subscribe
    fun onEvent(event: EventGroupConversationBean) = refresh()

    private fun refresh() {
        val tenantId = appViewModel.currentTenantId.value
        conversationAdapter.setList(
            ConversationManager.getInstance().mapConversation.values
                .filter { it.tenantId == tenantId }
                .sortedByDescending { it.lastMessageTime }
        )
    }

    override fun onDestroyView() {
        V2TIMManager.getConversationManager().removeConversationListener(conversationListener)
        EventBus.getDefault().unregister(this)
        IMEventManager.unregister(this)
        super.onDestroyView()
    }
}
