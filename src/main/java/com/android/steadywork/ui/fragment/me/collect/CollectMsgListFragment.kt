/*
 * The list is loaded in onResume, not in initView, so it is fetched again each time the page
 * returns. The IM SDK is asked for the collected messages of my IM user id in the current tenant.
 * Each is parsed into the chat's message bean, and setList replaces the whole list. A tap passes
 * that bean and its position either to the navigation graph on a pad or to a container screen on a
 * phone.
 */
package com.android.steadywork.ui.fragment.me.collect

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.app.ext.init
import com.android.steadywork.app.util.ToastUtil
import com.android.steadywork.databinding.FragmentCollectMsgListBinding
import com.android.steadywork.ui.adapter.me.CollectMsgAdapter
import com.im.imsdk.v1.V2TIMManager
import com.im.imsdk.v1.V2TIMMessage
import com.im.imsdk.v1.V2TIMValueCallback
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.nav

/**
 * The messages the user collected in the current company, opened from the main drawer (on its own
 * screen on a phone, across the screen on a pad); each shown again whenever the page comes back. A
 * tap opens CollectMsgDetailHomeFragment with the message.
 */
class CollectMsgListFragment : BaseFragment<BaseViewModel, FragmentCollectMsgListBinding>() {
    private val adapter = CollectMsgAdapter()

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.titleLayout.titleLayout.init(getString(R.string.collect_title), "navi_back_white.png", "",
            leftBlock = { closePager() }, isWhite = true)
        mDatabind.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mDatabind.recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val bundle = bundleOf("data" to adapter.data[position], "position" to position)
            if (App.instance.isPadDevice()) {
                nav().navigate(R.id.collectMsgList_to_detail, bundle)
            } else {
                (mActivity as BaseActivity<*, *>).startContainerActivity(CollectMsgDetailHomeFragment::class.java, bundle)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // With no current tenant, 0 is passed as the tenant id.
        val myImUserId = appViewModel.getMyImUserIdByTenantId(appViewModel.currentTenantId.value ?: 0)
        V2TIMManager.getMessageManager().getCollectMessageList(myImUserId, object : V2TIMValueCallback<List<V2TIMMessage>>() {
            override fun onSuccess(messages: List<V2TIMMessage>) {
                adapter.setList(messages.map { ChatMessageParser.parseMessage(it) })
            }

            // On failure only a toast is shown, and the list keeps what it last showed.
            override fun onError(code: Int, desc: String) {
                ToastUtil.showToast(desc)
            }
        })
    }
}
