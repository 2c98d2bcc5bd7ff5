package com.android.steadywork.ui.adapter.me

import com.android.steadywork.R
import com.android.steadywork.app.appViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean

/** The rows of the collected messages: the sender's name and the message's text or summary. */
class CollectMsgAdapter : BaseQuickAdapter<TUIMessageBean, BaseViewHolder>(R.layout.item_collect_msg) {

    override fun convert(holder: BaseViewHolder, item: TUIMessageBean) {
        holder.setText(R.id.tv_name, appViewModel.getContactUserInfo(item.sender, item.myTenantId)?.nickName ?: item.sender)
        holder.setText(R.id.tv_content, item.extra)
    }
}
