/*
 * The base class builds one chat message holder for the message in its arguments and adds its view
 * to msgContainer. The holder's kind comes from "msgType", and its data comes from the "data"
 * bean. Each subclass's newInstance goes through withMessage, so the arguments are set before the
 * fragment is shown. The image and video pages add a view of their own after the holder's view.
 */
package com.android.steadywork.ui.fragment.me.collect

import android.net.Uri
import android.os.Bundle
import android.widget.VideoView
import androidx.core.os.bundleOf
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.databinding.FragmentMsgDetailBinding
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter
import com.yz.fastimage.FastImageView
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * A collected message's child page (CollectMsgDetailHomeFragment): the message ("data") as the chat
 * shows a message of its type ("msgType", else its own), with its sender.
 */
open class MsgDetailFragment : BaseFragment<BaseViewModel, FragmentMsgDetailBinding>() {
    /**
     * Read from the arguments on each access and not kept; requireArguments throws if the fragment
     * was made without arguments.
     */
    val bean: TUIMessageBean get() = requireArguments().getSerializable("data") as TUIMessageBean

    override fun initView(savedInstanceState: Bundle?) {
        // If "msgType" is absent, the bean's own type chooses the holder; withMessage always puts
        // the key, which may be a different type.
        val holder = TUIChatService.createHolder(mDatabind.msgContainer, requireArguments().getInt("msgType", bean.msgType))
        holder.presenter = ChatPresenter()
        holder.isForwardMode = true
        holder.layoutViews(bean, 0)
        mDatabind.msgContainer.addView(holder.itemView)
    }

    companion object {
        /**
         * An extension on the fragment type itself, so each subclass's newInstance returns its own
         * class; msgType defaults to the message's own type.
         */
        fun <T : MsgDetailFragment> T.withMessage(data: TUIMessageBean, msgType: Int = data.msgType): T =
            apply { arguments = bundleOf("data" to data, "msgType" to msgType) }
    }
}

class TextMsgDetailFragment : MsgDetailFragment() {
    companion object {
        /**
         * The only factory that takes msgType, so a text page can show a message through a holder
         * of another type.
         */
        fun newInstance(data: TUIMessageBean, msgType: Int) = TextMsgDetailFragment().withMessage(data, msgType)
    }
}

/** The picture at the message's url, below the message. */
class ImageMsgDetailFragment : MsgDetailFragment() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Added after super.initView has added the holder's view, so the picture is the second
        // child of msgContainer.
        mDatabind.msgContainer.addView(FastImageView(requireContext()).apply { setImageName(bean.url) })
    }

    companion object {
        fun newInstance(data: TUIMessageBean) = ImageMsgDetailFragment().withMessage(data)
    }
}

/** The video at the message's url, below the message. */
class VideoMsgDetailFragment : MsgDetailFragment() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // A null url leaves the VideoView with no source; setVideoURI only sets the source and
        // does not start playback.
        mDatabind.msgContainer.addView(VideoView(requireContext()).apply { bean.url?.let { setVideoURI(Uri.parse(it)) } })
    }

    companion object {
        fun newInstance(data: TUIMessageBean) = VideoMsgDetailFragment().withMessage(data)
    }
}

/**
 * This class and the ones below add nothing to the base page, which shows only the message holder.
 */
class FileMsgDetailFragment : MsgDetailFragment() {
    companion object {
        fun newInstance(data: TUIMessageBean) = FileMsgDetailFragment().withMessage(data)
    }
}

class AttachmentTextMsgDetailFragment : MsgDetailFragment() {
    companion object {
        fun newInstance(data: TUIMessageBean) = AttachmentTextMsgDetailFragment().withMessage(data)
    }
}

class CustomEmojiMsgDetailFragment : MsgDetailFragment() {
    companion object {
        fun newInstance(data: TUIMessageBean) = CustomEmojiMsgDetailFragment().withMessage(data)
    }
}

class MergeMsgDetailFragment : MsgDetailFragment() {
    companion object {
        fun newInstance(data: TUIMessageBean) = MergeMsgDetailFragment().withMessage(data)
    }
}

class CloudMsgDetailFragment : MsgDetailFragment() {
    companion object {
        fun newInstance(data: TUIMessageBean) = CloudMsgDetailFragment().withMessage(data)
    }
}
