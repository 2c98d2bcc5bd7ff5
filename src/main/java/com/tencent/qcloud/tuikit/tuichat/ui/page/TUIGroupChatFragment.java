package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.steadywork.app.AppKt;
import com.android.steadywork.app.manger.CallManager;
import com.android.steadywork.ui.activity.ContainerActivity;
import com.android.steadywork.ui.activity.h5.WebCloudActivity;
import com.android.steadywork.ui.activity.h5.WebH5Activity;
import com.android.steadywork.ui.fragment.calendar.MeetingDetailFragment;
import com.im.imsdk.bean.GroupKey;
import com.im.imsdk.manger.BaseManager;
import com.im.imsdk.message.Message;
import com.im.imsdk.v1.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomContentMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareCloudMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareMeetingMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;

import java.util.List;

import u7.LogUtil;

/**
 * A group's chat page: the group's name, its announcement and newest pin, and its messages, each
 * drawn by the holder of its type. A tap opens the page a card names, a tap on a call record calls
 * the group again, and a long press copies the message's text. Lambdas only: the top-level class
 * TUIGroupChatFragment$1 is this page's announcement and pin listener.
 */
public class TUIGroupChatFragment extends Fragment implements OnItemClickListener {
    private static final String TAG = "TUIGroupChatFragment";

    public ChatPresenter presenter;
    private ChatInfo chatInfo;
    private TextView announcementTip;
    private View pinBar;
    private TextView pinTip;
    private TextView pinCount;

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
        presenter.loadPinnedMessageList(chatInfo.getGroupId(), chatInfo.getMyImUserId(), new PinnedListCallback(this));
        presenter.loadMessages();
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
        presenter.destroy();
        super.onDestroyView();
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

    /** The pinned list loaded when the chat opens: the newest pin shows, with the count. */
    private static class PinnedListCallback extends V2TIMValueCallback<List<TUIMessageBean>> {
        private final TUIGroupChatFragment fragment;

        PinnedListCallback(TUIGroupChatFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(List<TUIMessageBean> list) {
            fragment.showGroupPinTip(list.isEmpty() ? null : list.get(0));
            fragment.notifyPinnedMessageChanged();
        }

        @Override
        public void onError(int code, String desc) {
            LogUtil.e(TAG, "pinned messages: " + code + " " + desc);
        }
    }
}
