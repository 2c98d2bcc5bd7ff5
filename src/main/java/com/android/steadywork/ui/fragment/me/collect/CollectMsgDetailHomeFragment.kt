/*
 * Shows one message in a detail page. initView reads the message from the "data" argument, picks a
 * child fragment by message type and places it in the container, and wires the title bar's back
 * and more buttons. The more menu either forwards the message or calls the message manager's
 * collectMessage with false on it. Forwarding takes two steps: forwardMessage opens the forward
 * screen with the value 20, and onMessageEvent handles only a ForwardEvent whose source is 20 by
 * sharing the stored message to contacts. The EventBus subscription runs from initView until
 * onDestroyView.
 */
package com.android.steadywork.ui.fragment.me.collect

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.fragment.app.viewModels
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.app.ext.collectActionDialog
import com.android.steadywork.app.ext.init
import com.android.steadywork.app.ext.isPadDevice
import com.android.steadywork.app.manger.ReceivedShareManager
import com.android.steadywork.app.util.ToastUtil
import com.android.steadywork.databinding.FragmentCollectMsgDetailBinding
import com.android.steadywork.ui.fragment.calendar.NewScheduleShareViewModel
import com.android.steadywork.viewmodel.state.PinMessageViewModel
import com.im.imsdk.v1.V2TIMCallback
import com.im.imsdk.v1.V2TIMManager
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.bus.ForwardEvent
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils
import me.hgj.jetpackmvvm.ext.nav
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CollectMsgDetailHomeFragment : BaseFragment<PinMessageViewModel, FragmentCollectMsgDetailBinding>() {


    /**
     * Scoped to this fragment through viewModels(), so it is created lazily on first access and
     * cleared along with the fragment.
     */
    private val sharedVM: NewScheduleShareViewModel by viewModels()

    /**
     * Read from the "position" argument in initView. It stays 0 when that argument is absent,
     * because Bundle.getInt defaults to 0.
     */
    var actionPosition = 0

    inner class ProxyClick {

    }

    /**
     * Forwards the stored bean field, using its myTenantId or 0 when the field is null. The value
     * 20 is the same one onMessageEvent checks on event.source. On pad devices the current
     * NavController is passed, and null otherwise.
     */
    private fun forwardMessage(bean: TUIMessageBean) {
        TUIChatUtils.toForward(
            activity,
            this.bean?.myTenantId ?: 0,
            mutableListOf(this@CollectMsgDetailHomeFragment.bean),
            false,
            0,
            "",
            20,
            null,
            null,
            R.id.MergerImageFragment_to_ForwardFragment,
            if (App.instance.isPadDevice()) (nav()) else (null)
        )
    }

    /**
     * Builds a new detail fragment for the message's msgType and swaps it into
     * collect_msg_container, replacing any child already shown. Types 11, 12 and 28 all use the
     * attachment-text fragment. Any unmatched type falls back to the text fragment, so every
     * message gets a view.
     */
    fun replaceChildFragment(data: TUIMessageBean) {
        val childFragment = when (data.msgType) {
            TUIChatService.MSG_TYPE_TEXT -> {
                TextMsgDetailFragment.newInstance(data, data.msgType)
            }

            TUIChatService.MSG_TYPE_IMAGE -> {
                ImageMsgDetailFragment.newInstance(data)
            }

            TUIChatService.MSG_TYPE_VIDEO -> {
                VideoMsgDetailFragment.newInstance(data)
            }

            TUIChatService.MSG_TYPE_FILE -> {
                FileMsgDetailFragment.newInstance(data)
            }

            28 -> {
                AttachmentTextMsgDetailFragment.newInstance(data)
            }

            TUIChatService.MSG_TYPE_CUSTOM -> {
                CustomEmojiMsgDetailFragment.newInstance(data)
            }

            TUIChatService.MSG_TYPE_MERGE -> {
                MergeMsgDetailFragment.newInstance(data)
            }

            11, 12 -> {
                AttachmentTextMsgDetailFragment.newInstance(data)
            }

            TUIChatService.MSG_TYPE_SHARE_CLOUD -> {
                CloudMsgDetailFragment.newInstance(data)
            }

            else -> {
                TextMsgDetailFragment.newInstance(data, data.msgType)
            }
        }
        // No back stack entry: Back leaves the detail, not its message page (which would leave
        // the detail empty).
        childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .replace(R.id.collect_msg_container, childFragment)
            .commit()


    }

    /**
     * Set only from the arguments in initView. While it is null, both menu actions and
     * onMessageEvent do nothing.
     */
    private var bean: TUIMessageBean? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroyView, so forward results arrive only while
        // the view exists.
        EventBus.getDefault().register(this)

        val titleLayout: RelativeLayout = mDatabind.titleLayout.titleLayout
        titleLayout.init(
            titleLayout.context.getString(R.string.detail),
            "navi_back_white.png",
            "navi_more_dot_white.png",
            leftBlock = {
                closePager()
            },

            rightBlock = {
                collectActionDialog(requireActivity()) { index ->
                    bean?.let {
                        // Any index other than 0 or 1 does nothing.
                        when (index) {
                            0 -> {
                                //转发
                                forwardMessage(it)
                            }

                            1 -> {
                                //删除
                                V2TIMManager.getMessageManager().collectMessage(
                                    it.v2TIMMessage,
                                    false,
                                    object : V2TIMCallback {
                                        override fun onError(code: Int, desc: String) {
                                            ToastUtil.showToast(desc)
                                        }

                                        // The page closes only after the removal succeeds. On
                                        // error it stays open and says why.
                                        override fun onSuccess() {
                                            closePager()
                                        }
                                    }
                                )
                            }


                        }
                    }
                }
            },
            isWhite = true
        )
        // A present "data" key must hold a TUIMessageBean. A null value fails the !! and any other
        // type fails the cast, and both throw. Without the key, no child fragment is shown.
        arguments?.let {
            if (it.containsKey("data")) {
                bean = it.getSerializable("data")!! as TUIMessageBean
                bean?.let { replaceChildFragment(it) }
            }

            // Read even when "data" is missing.
            actionPosition = it.getInt("position")
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ForwardEvent) {
        // Ignores events whose source is not 20, the value forwardMessage passes. A match shares
        // the stored bean as a one-item list together with the event, and only while the fragment
        // is attached to an activity.
        if (event.source == 20 && bean != null) {
            activity?.let {
                ReceivedShareManager.shareToContacts(
                    event,
                    it,
                    0,
                    "",
                    mutableListOf(bean!!),
                    true
                )
            }
        }

    }

    companion object


}
