package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.steadywork.app.AppKt;
import com.android.steadywork.app.manger.CallManager;
import com.android.steadywork.data.model.bean.config.EmojiResourceBean;
import com.android.steadywork.ui.activity.ContainerActivity;
import com.android.steadywork.ui.activity.h5.WebCloudActivity;
import com.android.steadywork.ui.activity.h5.WebH5Activity;
import com.android.steadywork.ui.fragment.calendar.MeetingDetailFragment;
import com.google.gson.Gson;
import com.im.imsdk.bean.GroupKey;
import com.im.imsdk.manger.BaseManager;
import com.im.imsdk.message.Message;
import com.im.imsdk.v1.V2TIMManager;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.bus.MessageDeleteEvent;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomContentMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareCloudMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareMeetingMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.component.face.FaceBean;
import com.tencent.qcloud.tuikit.tuichat.component.face.FaceManager;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.face.EmojiPanelView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.face.OnEmojiClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.yz.fastimage.a_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;

import u7.LogUtil;

/**
 * A group's chat page: the group's name, its announcement and newest pin, and its messages, each
 * drawn by the holder of its type. A tap opens the page a card names, a tap on a call record calls
 * the group again, and a long press copies the message's text. Deleted messages leave the list. Below,
 * the input: a text and its emoji panel, sent into the group; a super sticker plays large over the
 * messages (a tap hides it). Lambdas only: the top-level class TUIGroupChatFragment$1 is this page's
 * announcement and pin listener, registered with the IM SDK while the page is open.
 */
public class TUIGroupChatFragment extends Fragment implements OnItemClickListener, OnEmojiClickListener {
    private static final String TAG = "TUIGroupChatFragment";

    public ChatPresenter presenter;
    private ChatInfo chatInfo;
    private TextView announcementTip;
    private View pinBar;
    private TextView pinTip;
    private TextView pinCount;
    private final TUIGroupChatFragment$1 groupListener = new TUIGroupChatFragment$1(this);
    private EditText input;
    private ImageView superAnimation;

    /** The chat of args' groupId, groupName, groupType and tenantId. */
    public static TUIGroupChatFragment newInstance(Bundle args) {
        TUIGroupChatFragment fragment = new TUIGroupChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        Bundle args = requireArguments();
        int tenantId = args.getInt("tenantId");
        chatInfo = new ChatInfo(args.getString("groupId"), args.getString("groupName"), args.getInt("groupType"),
                tenantId, AppKt.getAppViewModel().getMyImUserIdByTenantId(tenantId));
        ((TextView) view.findViewById(R.id.chat_title)).setText(chatInfo.getGroupName());
        announcementTip = view.findViewById(R.id.chat_announcement_tip);
        announcementTip.setOnClickListener(v -> v.setVisibility(View.GONE));
        pinBar = view.findViewById(R.id.chat_pin_bar);
        pinTip = view.findViewById(R.id.chat_pin_tip);
        pinCount = view.findViewById(R.id.chat_pin_count);

        RecyclerView messageList = view.findViewById(R.id.chat_message_list);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        presenter = new ChatPresenter();
        presenter.setChatInfo(chatInfo);
        MessageAdapter adapter = new MessageAdapter(presenter, this);
        messageList.setAdapter(adapter);
        presenter.setMessageListAdapter(adapter, messageList);
        presenter.loadPinnedMessageList(chatInfo.getGroupId(), chatInfo.getMyImUserId(), new TUIGroupChatFragment$1$1(groupListener));
        presenter.loadMessages();
        V2TIMManager.getMessageManager().addGroupAnnouncementListener(groupListener);
        EventBus.getDefault().register(this);

        input = view.findViewById(R.id.chat_input);
        view.findViewById(R.id.chat_send).setOnClickListener(v -> onEmojiSend());
        EmojiPanelView emojiPanel = view.findViewById(R.id.chat_emoji_panel);
        emojiPanel.bind(this);
        view.findViewById(R.id.chat_emoji_button).setOnClickListener(v ->
                emojiPanel.setVisibility(emojiPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        superAnimation = view.findViewById(R.id.chat_super_animation);
        superAnimation.setOnClickListener(v -> v.setVisibility(View.GONE));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseManager.activeGroupKey = new GroupKey(chatInfo.getGroupId(), chatInfo.getMyTenantId());
    }

    @Override
    public void onStop() {
        super.onStop();
        GroupKey active = BaseManager.activeGroupKey;
        if (active != null && active.groupId.equals(chatInfo.getGroupId()) && active.tenantId == chatInfo.getMyTenantId()) {
            BaseManager.activeGroupKey = null;
        }
    }

    @Override
    public void onDestroyView() {
        V2TIMManager.getMessageManager().removeGroupAnnouncementListener(groupListener);
        EventBus.getDefault().unregister(this);
        presenter.destroy();
        super.onDestroyView();
    }

    @Subscribe
    public void onMessageDelete(MessageDeleteEvent event) {
        presenter.deleteMessages(event);
    }

    /** Shows the group's announcement (its text) above the messages, until tapped. */
    public void showGroupAnnouncementTip(Message message) {
        announcementTip.setText(message.getText());
        announcementTip.setVisibility(View.VISIBLE);
    }

    /** Shows the pinned message (its text) above the messages, or hides the pin bar for null. */
    public void showGroupPinTip(TUIMessageBean messageBean) {
        pinBar.setVisibility(messageBean == null ? View.GONE : View.VISIBLE);
        pinTip.setText(messageBean == null ? "" : messageBean.getExtra());
    }

    /** The pinned messages changed: the pin bar counts them. */
    public void notifyPinnedMessageChanged() {
        int count = presenter.pinnedMessageInfoList.size();
        pinCount.setText(pinCount.getResources().getQuantityString(R.plurals.chat_pinned_count, count, count));
    }

    @Override
    public void onMessageClick(View view, int position, TUIMessageBean messageBean) {
        if (messageBean instanceof ShareMeetingMessageBean) {
            Bundle bundle = new Bundle();
            bundle.putString("meetingNum", ((ShareMeetingMessageBean) messageBean).getMeetingNum());
            startActivity(new Intent(requireActivity(), ContainerActivity.class)
                    .putExtra("fragmentName", MeetingDetailFragment.class.getCanonicalName())
                    .putExtra("bundle", bundle));
        } else if (TextUtils.isEmpty(messageBean.getUrl())) {
            LogUtil.d(TAG, "message " + messageBean.getId() + " names no page");
        } else if (messageBean instanceof ShareCloudMessageBean) {
            WebCloudActivity.Companion.openActivity(requireActivity(), chatInfo.getMyTenantId(), messageBean.getUrl(), "");
        } else {
            WebH5Activity.Companion.openActivity(requireActivity(), chatInfo.getMyTenantId(), messageBean.getUrl(), true);
        }
    }

    @Override
    public void onMessageLongClick(View view, int position, TUIMessageBean messageBean) {
        ClipboardManager clipboard = requireContext().getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", messageBean.getExtra()));
        Toast.makeText(requireContext(), R.string.chat_copied, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTelephoneMessageClick(View view, int position, TUIMessageBean messageBean) {
        if (CallManager.INSTANCE.checkIsCalling(true)) {
            return;
        }
        String businessID = ((CustomContentMessageBean) messageBean).getBusinessID();
        CallManager.INSTANCE.toMainGroupVoiceCallActivity(requireActivity(), chatInfo.getGroupId(), false, false, null,
                businessID.contains("group"), chatInfo.getGroupName());
    }

    /** An emoji goes into the input at the cursor. */
    @Override
    public void onEmojiClick(EmojiResourceBean emoji) {
        String key = "[" + emoji.getKey() + "]";
        FaceManager.handlerEmojiText(input, input.getText().insert(input.getSelectionStart(), key).toString(), true);
    }

    /** A long press shows the emoji large over the messages. */
    @Override
    public void onEmojiLongClick(EmojiResourceBean emoji) {
        a_2.v(requireContext(), emoji.getGifName() != null ? emoji.getGifName() : emoji.getFileName(), superAnimation, true);
        superAnimation.setVisibility(View.VISIBLE);
    }

    /** Deletes the input's last emoji, or its last character. */
    @Override
    public void onEmojiDelete() {
        String text = input.getText().toString();
        if (!text.isEmpty()) {
            int start = text.endsWith("]") && text.lastIndexOf('[') >= 0 ? text.lastIndexOf('[') : text.length() - 1;
            FaceManager.handlerEmojiText(input, text.substring(0, start), true);
        }
    }

    /** Sends the input's text into the group. */
    @Override
    public void onEmojiSend() {
        String text = input.getText().toString().trim();
        if (!text.isEmpty()) {
            presenter.sendMessage(TUIChatService.MSG_TYPE_TEXT, text, null, null);
            input.setText("");
        }
    }

    /** Sends the sticker of face index position; a super sticker also plays its animation large. */
    @Override
    public void onCustomFaceClick(int position, FaceBean.Gifface gifface) {
        Gson gson = new Gson();
        presenter.sendMessage(TUIChatService.MSG_TYPE_CUSTOM, getString(R.string.chat_sticker),
                gson.toJson(Collections.singletonMap("customContent", gson.toJson(Collections.singletonMap("index", position)))),
                "steady_message_emoji");
        if (gifface != null && !TextUtils.isEmpty(gifface.getSuperAnimationPath())) {
            FaceManager.getSuperAnimation(gifface.getSuperAnimationPath(), drawable -> {
                superAnimation.setImageDrawable(drawable);
                superAnimation.setVisibility(View.VISIBLE);
                drawable.start();
            });
        }
    }
}
