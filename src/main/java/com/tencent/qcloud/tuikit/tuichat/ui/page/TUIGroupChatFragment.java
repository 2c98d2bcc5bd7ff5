/*
 * Runs one group's chat page: onCreateView builds a ChatInfo from the arguments and shares it with
 * a ChatPresenter, which loads and receives the messages into the MessageAdapter, while
 * GroupListener and PinnedListCallback keep the announcement tip, the pin bar and the presenter's
 * pinned list in step. Approval cards are driven through RequestFlowInstanceViewModel: rows
 * inserted into the adapter trigger status requests, and the results land in
 * MessageCenter.approveOverMap before every row is redrawn. Input callbacks (emoji panel, album,
 * camera, send button) all end in ChatPresenter.sendMessage. The listeners registered in
 * onCreateView (IMEventManager, EventBus, the announcement listener, the presenter's message
 * listener) are removed again in onDestroyView.
 */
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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.steadywork.app.AppKt;
import com.android.steadywork.app.manger.CallManager;
import com.android.steadywork.app.util.SelectPicUtil;
import com.android.steadywork.data.model.bean.UserInfo;
import com.android.steadywork.data.model.bean.workspace.InstanceStatusBean;
import com.android.steadywork.data.model.enums.ApplicationType;
import com.android.steadywork.data.model.bean.config.EmojiResourceBean;
import com.android.steadywork.ui.activity.ContainerActivity;
import com.android.steadywork.ui.activity.h5.WebCloudActivity;
import com.android.steadywork.ui.activity.h5.WebH5Activity;
import com.android.steadywork.ui.fragment.calendar.MeetingDetailFragment;
import com.android.steadywork.viewmodel.request.RequestFlowInstanceViewModel;
import com.im.imsdk.appExt.NotificationApplicationManager;
import com.im.imsdk.appExt.NotificationApplicationType;
import com.google.gson.Gson;
import com.im.imsdk.bean.GroupKey;
import com.im.imsdk.bean.message.ApprovalContentBean;
import com.im.imsdk.db.GroupMessageDbController;
import com.im.imsdk.entitys.MessageBean;
import com.im.imsdk.event.ApproveNodeEvent;
import com.im.imsdk.event.IMEventManager;
import com.im.imsdk.gson.GsonUtil;
import com.im.imsdk.mapping.MessageMapping;
import com.im.imsdk.manger.BaseManager;
import com.im.imsdk.mapping.TenantImUserIdMapping;
import com.im.imsdk.message.Message;
import com.im.imsdk.message.GroupAnnouncementListener;
import com.im.imsdk.message.MessageCenter;
import com.im.imsdk.message.PinnedMessageBean;
import com.im.imsdk.v1.V2TIMMessage;
import com.im.imsdk.v1.V2TIMManager;
import com.im.imsdk.v1.V2TIMValueCallback;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ApprovalMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.bus.MessageDeleteEvent;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomContentMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareCloudMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareMeetingMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.component.file.pdf.PDFReaderActivity;
import com.tencent.qcloud.tuikit.tuichat.component.face.FaceBean;
import com.tencent.qcloud.tuikit.tuichat.component.face.FaceManager;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.face.EmojiPanelView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.face.OnEmojiClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;
import com.yz.fastimage.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import me.hgj.jetpackmvvm.state.ResultState;
import u7.LogUtil;
import u7.ThreadUtil;

/**
 * A group's chat page: the group's name, its announcement and newest pin, and its messages, each
 * drawn by the holder of its type. A tap opens the page a card names, a tap on a call record calls
 * the group again, and a long press copies the message's text. Deleted messages leave the list. Below,
 * the input: a text and its emoji panel, sent into the group, and the album's and camera's pictures
 * and videos with the album's caption; a super sticker plays large over the
 * messages (a tap hides it). GroupListener is this page's
 * announcement and pin listener, registered with the IM SDK while the page is open.
 * Approval requests: their flow instances' statuses are asked for as they show, confirm and cancel
 * agree or reject, a tap exports the approval as a PDF and opens it; an approval app's chat shows
 * how many approvals wait for the user.
 */
public class TUIGroupChatFragment extends Fragment implements OnItemClickListener, OnEmojiClickListener {
    private static final String TAG = "TUIGroupChatFragment";

    /**
     * Public because GroupListener reads its pinnedMessageInfoList and calls
     * updateMessagePinChanged on it.
     */
    public ChatPresenter presenter;
    private ChatInfo chatInfo;
    private TextView announcementTip;
    private View pinBar;
    private TextView pinTip;
    private TextView pinCount;
    /**
     * Scoped to this fragment through ViewModelProvider; its three result LiveData are observed in
     * observeFlows.
     */
    private RequestFlowInstanceViewModel flowViewModel;
    private MessageAdapter adapter;
    private TextView approvalWaiting;
    /** Approvals waiting for the user, by company. */
    private final Map<Integer, Integer> waitingCounts = new HashMap<>();
    /**
     * One instance serves both the pinned-list load at open and the IM SDK's announcement
     * callbacks, so the same object is added and later removed.
     */
    private final GroupListener groupListener = new GroupListener(this);
    private EditText input;
    /**
     * Shared by the long-pressed emoji and the super sticker; a tap on it hides it.
     */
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
        view.findViewById(R.id.chat_select).setOnClickListener(v ->
                ContainerActivity.openActivity(requireContext(), MergerImageFragment.class, requireArguments()));
        announcementTip = view.findViewById(R.id.chat_announcement_tip);
        announcementTip.setOnClickListener(v -> v.setVisibility(View.GONE));
        pinBar = view.findViewById(R.id.chat_pin_bar);
        pinTip = view.findViewById(R.id.chat_pin_tip);
        pinCount = view.findViewById(R.id.chat_pin_count);

        RecyclerView messageList = view.findViewById(R.id.chat_message_list);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The presenter gets the same ChatInfo as this page, so its group filter and this page's
        // agree.
        presenter = new ChatPresenter();
        presenter.setChatInfo(chatInfo);
        adapter = new MessageAdapter(presenter, this);
        messageList.setAdapter(adapter);
        // Must come before loadMessages, which fills and scrolls this adapter and list.
        presenter.setMessageListAdapter(adapter, messageList);
        approvalWaiting = view.findViewById(R.id.chat_approval_waiting);
        flowViewModel = new ViewModelProvider(this).get(RequestFlowInstanceViewModel.class);
        // Registers the adapter observer before loadMessages, so the first notifyDataSetChanged
        // already asks for the approval statuses of the loaded rows.
        observeFlows();
        IMEventManager.register(this);
        requestWaitingCounts();
        // Pins and history load independently: if the pins land first, loadMessages marks the
        // loaded rows from the pinned list; if the history lands first, the pin load marks them
        // through updateMessagePinChanged. Either order ends with the rows marked.
        presenter.loadPinnedMessageList(chatInfo.getGroupId(), chatInfo.getMyImUserId(), new PinnedListCallback(groupListener));
        presenter.loadMessages();
        // Removed again in onDestroyView; its callbacks check the group id and hop to the main
        // thread themselves.
        V2TIMManager.getMessageManager().addGroupAnnouncementListener(groupListener);
        EventBus.getDefault().register(this);

        input = view.findViewById(R.id.chat_input);
        view.findViewById(R.id.chat_send).setOnClickListener(v -> onEmojiSend());
        EmojiPanelView emojiPanel = view.findViewById(R.id.chat_emoji_panel);
        emojiPanel.bind(this);
        view.findViewById(R.id.chat_emoji_button).setOnClickListener(v ->
                emojiPanel.setVisibility(emojiPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // The album hands back the caption into the input (send or cancel), then the media picked.
        view.findViewById(R.id.chat_album).setOnClickListener(v -> SelectPicUtil.INSTANCE.selectPicAndVideo(requireActivity(),
                Collections.emptyList(), 9, false, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                input.getText().toString(), chatInfo.getGroupType(), 0, (media, text) -> {
                    // Each picked item is sent on its own, as a video when its MIME type has video
                    // and as an image otherwise.
                    for (LocalMedia item : media) {
                        sendMedia(PictureMimeType.isHasVideo(item.getMimeType()) ? TUIChatService.MSG_TYPE_VIDEO : TUIChatService.MSG_TYPE_IMAGE,
                                SelectPicUtil.INSTANCE.getLocalMediaPath(item));
                    }
                    // The caption, already put into the input by the second callback, is sent
                    // after the media; an empty caption sends nothing.
                    onEmojiSend();
                    return Unit.INSTANCE;
                }, (emoji, names, text) -> {
                    // Rebuilds the input from the caption so its emoji keys show as images, with
                    // the cursor at the end.
                    FaceManager.handlerEmojiText(input, text, true);
                    return Unit.INSTANCE;
                }));
        // A camera shot is always sent as an image and carries no caption.
        view.findViewById(R.id.chat_camera).setOnClickListener(v -> SelectPicUtil.INSTANCE.photograph(requireActivity(), path -> {
            sendMedia(TUIChatService.MSG_TYPE_IMAGE, path);
            return Unit.INSTANCE;
        }));
        superAnimation = view.findViewById(R.id.chat_super_animation);
        superAnimation.setOnClickListener(v -> v.setVisibility(View.GONE));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks this group of this company as the one in view while the page is started.
        BaseManager.activeGroupKey = new GroupKey(chatInfo.getGroupId(), chatInfo.getMyTenantId());
    }

    @Override
    public void onStop() {
        super.onStop();
        GroupKey active = BaseManager.activeGroupKey;
        // Clears the key only if it still names this chat; another chat page that has since set
        // its own key keeps it.
        if (active != null && active.groupId.equals(chatInfo.getGroupId()) && active.tenantId == chatInfo.getMyTenantId()) {
            BaseManager.activeGroupKey = null;
        }
    }

    @Override
    public void onDestroyView() {
        IMEventManager.unregister(this);
        V2TIMManager.getMessageManager().removeGroupAnnouncementListener(groupListener);
        EventBus.getDefault().unregister(this);
        presenter.destroy();
        super.onDestroyView();
    }

    @Subscribe
    public void onMessageDelete(MessageDeleteEvent event) {
        // The presenter ignores events of other groups or receivers.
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
        // The count comes from the presenter's list, so it matches whatever GroupListener or the
        // pinned load last put there.
        pinCount.setText(pinCount.getResources().getQuantityString(R.plurals.chat_pinned_count, count, count));
    }

    @Override
    public void onMessageClick(View view, int position, TUIMessageBean messageBean) {
        // The confirm and cancel buttons are checked first by view id, so they act on the card
        // whatever its URL.
        if (view.getId() == R.id.btn_approval_confirm || view.getId() == R.id.btn_approval_cancel) {
            verifyApproval((ApprovalMessageBean) messageBean, view.getId() == R.id.btn_approval_confirm);
        } else if (messageBean instanceof ApprovalMessageBean && TextUtils.isEmpty(messageBean.getUrl())) {
            exportApprovalPdf((ApprovalMessageBean) messageBean);
        } else if (messageBean instanceof ShareMeetingMessageBean) {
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
        // The copied text is the message's extra, the same text the pin bar shows.
        ClipboardManager clipboard = requireContext().getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", messageBean.getExtra()));
        Toast.makeText(requireContext(), R.string.chat_copied, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTelephoneMessageClick(View view, int position, TUIMessageBean messageBean) {
        // Does nothing while checkIsCalling reports a call in progress.
        if (CallManager.INSTANCE.checkIsCalling(true)) {
            return;
        }
        String businessID = ((CustomContentMessageBean) messageBean).getBusinessID();
        // The call goes to this group, with a flag taken from whether the record's businessID
        // contains "group".
        CallManager.INSTANCE.toMainGroupVoiceCallActivity(requireActivity(), chatInfo.getGroupId(), false, false, null,
                businessID.contains("group"), chatInfo.getGroupName());
    }

    /** The company of the user that a notice came to. */
    private static int tenantOf(TUIMessageBean bean) {
        // Approval notices may reach this chat for several companies, so the company is derived
        // from the receiver rather than from this chat.
        return TenantImUserIdMapping.getTenantIdByImUserId(bean.getReceiver());
    }

    /** Agrees to (isPass) or rejects the request, signing with the saved e-signature when it asks for one. */
    private void verifyApproval(ApprovalMessageBean bean, boolean isPass) {
        ApprovalContentBean content = GsonUtil.jsonToBean(bean.getContent(), ApprovalContentBean.class);
        UserInfo me = AppKt.getAppViewModel().getMyUserInfo(bean.getReceiver());
        // The signature is only sent when the content parses, asks for signing, and the receiver's
        // user info has an e-signature URL; in every other case it is "".
        String signature = content != null && content.isSigning && me != null && me.getESignatureUrl() != null ? me.getESignatureUrl() : "";
        // The bean is passed along so the success result can hand it back as its attached
        // parameter, which observeFlows uses to refresh just this card.
        flowViewModel.verificationFlowInstance(tenantOf(bean), bean.recordId, signature, bean.getNodeId(), null, isPass, bean);
    }

    /** Downloads the approval's PDF into the cache folder and opens it. */
    private void exportApprovalPdf(ApprovalMessageBean bean) {
        String folder = requireContext().getCacheDir().getPath();
        // runBlocking waits for the suspend export, so it runs off the main thread.
        ThreadUtil.runInBackground(() -> {
            Pair<String, String> exported = null;
            try {
                // On success the pair holds the file's details, read below as second and first for
                // the PDF reader.
                exported = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> flowViewModel.toPdf(bean.recordId, ApplicationType.Approval.getType(), folder, continuation));
            } catch (InterruptedException e) {
                // An interruption leaves exported null, which the main thread reports as a failed
                // export.
                LogUtil.e(TAG, "export of " + bean.recordId + " interrupted");
            }
            Pair<String, String> file = exported;
            ThreadUtil.runOnMainThread(() -> {
                // The page may have closed while the export ran; without this check requireContext
                // would throw.
                if (!isAdded()) return;
                if (file == null) {
                    Toast.makeText(requireContext(), R.string.approval_pdf_failed, Toast.LENGTH_SHORT).show();
                } else {
                    PDFReaderActivity.openActivity(requireContext(), file.getSecond(), file.getFirst());
                }
            });
        });
    }

    /** Asks for the statuses of the flow instances of the approval requests among beans. */
    private void requestInstanceStatus(List<TUIMessageBean> beans) {
        // Groups record ids by company so each company is asked once; the set drops duplicate ids.
        // Example: records r1 and r1 of company 1 and r2 of company 2 give {1: {r1}, 2: {r2}}, two
        // requests.
        Map<Integer, Set<String>> ids = new HashMap<>();
        for (TUIMessageBean bean : beans) {
            if (bean instanceof ApprovalMessageBean) {
                ids.computeIfAbsent(tenantOf(bean), k -> new HashSet<>()).add(((ApprovalMessageBean) bean).recordId);
            }
        }
        // A list without approval requests sends no request.
        ids.forEach((tenantId, set) -> flowViewModel.getInstanceStatus(set, tenantId));
    }

    /** In an approval app's chat, asks each of its companies how many approvals wait for the user. */
    private void requestWaitingCounts() {
        String approval = NotificationApplicationType.APPROVAL.name();
        List<Integer> tenants = new ArrayList<>();
        // A groupId equal to the approval app's name is the app's combined chat, so every company
        // it has groups in is asked.
        if (approval.equals(chatInfo.getGroupId())) {
            tenants.addAll(NotificationApplicationManager.getImGroupIds(approval).keySet());
        } else if (approval.equals(NotificationApplicationManager.getAppName(chatInfo.getGroupId(), chatInfo.getMyTenantId()))) {
            tenants.add(chatInfo.getMyTenantId());
        }
        for (int tenantId : tenants) {
            flowViewModel.getFlowInstanceCountWithWait(tenantId);
        }
    }

    @SuppressWarnings("unchecked")
    private void observeFlows() {
        // Handles the data-set changes as shown in ApprovalRowsObserver.
        adapter.registerAdapterDataObserver(new ApprovalRowsObserver(this));
        flowViewModel.getVerificationFlowInstanceResult().observe(getViewLifecycleOwner(), state -> {
            // A failed verification only shows the server's message; nothing is refreshed.
            if (state instanceof ResultState.Error) {
                Toast.makeText(requireContext(), ((ResultState.Error) state).getError().getErrorMsg(), Toast.LENGTH_SHORT).show();
            } else if (state instanceof ResultState.Success) {
                // After a verification, only the handled card's status and the waiting counts are
                // asked for again.
                requestInstanceStatus(List.of((TUIMessageBean) ((ResultState.Success<Object>) state).getAttachedParameters()));
                requestWaitingCounts();
            }
        });
        flowViewModel.getGetInstanceStatusResult().observe(getViewLifecycleOwner(), state -> {
            if (!(state instanceof ResultState.Success)) return;
            for (InstanceStatusBean status : ((ResultState.Success<List<InstanceStatusBean>>) state).getData()) {
                // Status 0 removes the instance from approveOverMap; any other status is stored
                // under its instance id.
                if (status.getStatus() == 0) {
                    MessageCenter.approveOverMap.remove(status.getInstanceId());
                } else {
                    MessageCenter.approveOverMap.put(status.getInstanceId(), status.getStatus());
                }
            }
            // Every row is redrawn, since the statuses may belong to any card in the list.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        });
        flowViewModel.getGetFlowInstanceCountWithWaitResult().observe(getViewLifecycleOwner(), state -> {
            if (!(state instanceof ResultState.Success)) return;
            ResultState.Success<Integer> success = (ResultState.Success<Integer>) state;
            // The attached parameter is the company asked for, so a later answer for the same
            // company replaces its earlier count.
            waitingCounts.put((Integer) success.getAttachedParameters(), success.getData());
            int waiting = 0;
            // The line shows the sum over companies. Example: {1: 2, 5: 3} shows 5; a sum of 0
            // hides it.
            for (int count : waitingCounts.values()) waiting += count;
            approvalWaiting.setText(getString(R.string.have_x_approval_to_handle, waiting));
            approvalWaiting.setVisibility(waiting > 0 ? View.VISIBLE : View.GONE);
        });
    }

    /** An approval node was handled, here or on another device: the cards and the count follow. */
    public void onEvent(ApproveNodeEvent event) {
        // Redraws every row and asks the waiting counts again; statuses are not re-requested here.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        requestWaitingCounts();
    }

    /** Messages loaded or arriving: their approval requests' statuses are asked for. */
    private static class ApprovalRowsObserver extends RecyclerView.AdapterDataObserver {
        private final TUIGroupChatFragment fragment;

        ApprovalRowsObserver(TUIGroupChatFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChanged() {
            // onChanged follows notifyDataSetChanged, as after a history load, so the whole list
            // is scanned.
            fragment.requestInstanceStatus(fragment.adapter.getData());
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // An inserted range, as for an arriving message, asks only for the new rows.
            fragment.requestInstanceStatus(fragment.adapter.getData().subList(positionStart, positionStart + itemCount));
        }
    }

    /** An emoji goes into the input at the cursor. */
    @Override
    public void onEmojiClick(EmojiResourceBean emoji) {
        String key = "[" + emoji.getKey() + "]";
        // The key is inserted at the cursor into the input's own text, then the whole text is
        // rebuilt with emoji images and the cursor moved to the end.
        FaceManager.handlerEmojiText(input, input.getText().insert(input.getSelectionStart(), key).toString(), true);
    }

    /** A long press shows the emoji large over the messages. */
    @Override
    public void onEmojiLongClick(EmojiResourceBean emoji) {
        // Plays the emoji's animated image when it has one, else its still image.
        a_2.v(requireContext(), emoji.getGifName() != null ? emoji.getGifName() : emoji.getFileName(), superAnimation, true);
        superAnimation.setVisibility(View.VISIBLE);
    }

    /** Deletes the input's last emoji, or its last character. */
    @Override
    public void onEmojiDelete() {
        String text = input.getText().toString();
        if (!text.isEmpty()) {
            // A trailing "]" removes back to the last "[": "hi[smile]" becomes "hi". Otherwise one
            // character goes: "hi" becomes "h", and "a]" without any "[" becomes "a".
            int start = text.endsWith("]") && text.lastIndexOf('[') >= 0 ? text.lastIndexOf('[') : text.length() - 1;
            FaceManager.handlerEmojiText(input, text.substring(0, start), true);
        }
    }

    /** Sends the input's text into the group. */
    @Override
    public void onEmojiSend() {
        // Trimmed, so a blank input sends nothing and keeps its text.
        String text = input.getText().toString().trim();
        if (!text.isEmpty()) {
            presenter.sendMessage(TUIChatService.MSG_TYPE_TEXT, text, null, null);
            input.setText("");
        }
    }

    /** Sends the picture or video (msgType) of the file at path into the group. */
    private void sendMedia(int msgType, String path) {
        // The text is the localised label for a picture or video, and the content is JSON with the
        // path under "url". Example: path "a.jpg" gives {"url":"a.jpg"}.
        presenter.sendMessage(msgType, getString(msgType == TUIChatService.MSG_TYPE_VIDEO ? R.string.chat_video : R.string.chat_picture),
                new Gson().toJson(Collections.singletonMap("url", path)), null);
    }

    /** Sends the sticker of face index position; a super sticker also plays its animation large. */
    @Override
    public void onCustomFaceClick(int position, FaceBean.Gifface gifface) {
        Gson gson = new Gson();
        // The content nests JSON in a string: position 3 gives the inner "{"index":3}", stored as
        // the string value of "customContent" in the outer object.
        presenter.sendMessage(TUIChatService.MSG_TYPE_CUSTOM, getString(R.string.chat_sticker),
                gson.toJson(Collections.singletonMap("customContent", gson.toJson(Collections.singletonMap("index", position)))),
                "steady_message_emoji");
        // Only a sticker with a super-animation path plays; a failed decode shows nothing.
        if (gifface != null && !TextUtils.isEmpty(gifface.getSuperAnimationPath())) {
            FaceManager.getSuperAnimation(gifface.getSuperAnimationPath(), drawable -> {
                superAnimation.setImageDrawable(drawable);
                superAnimation.setVisibility(View.VISIBLE);
                drawable.start();
            });
        }
    }

    /**
     * Holds the fragment to filter by its group and to update its views; every callback checks the
     * group id first.
     */
    private static class GroupListener implements GroupAnnouncementListener {
       final TUIGroupChatFragment fragment;

       public void onGroupAnnouncement(String groupId, String messageId, int announcement) {
          if (this.fragment.getChatInfo() != null && this.fragment.getChatInfo().getGroupId().equals(groupId)) {
             // The lookup and the view updates run on the main thread, since the tip is a view.
             ThreadUtil.runOnMainThread(() -> {
                // The announcement is read back from the local message store by its id, parsed as
                // a number; a missing message shows nothing.
                MessageBean bean = GroupMessageDbController.getInstance().searchMessageById(groupId, this.fragment.getChatInfo().getMyImUserId(), Long.parseLong(messageId));
                if (bean != null) {
                   Message tMessage = MessageMapping.getTMessage(bean);
                   this.fragment.showGroupAnnouncementTip(tMessage);
                }

             });
          }

       }

       public void onGroupAnnouncement(Message message) {
          if (this.fragment.getChatInfo() != null && this.fragment.getChatInfo().getGroupId().equals(message.getGroupID())) {
             ThreadUtil.runOnMainThread(() -> {
                this.fragment.showGroupAnnouncementTip(message);
             });
          }

       }

       GroupListener(final TUIGroupChatFragment fragment) {
          this.fragment = fragment;
       }

       public void onMessagePinned(PinnedMessageBean pinnedMessageBean, boolean isAdd) {
          if (this.fragment.getChatInfo() != null && this.fragment.getChatInfo().getGroupId().equals(pinnedMessageBean.getGroupId())) {
             ThreadUtil.runOnMainThread(() -> {
                // A new pin is read from the local store, parsed like a received message, put
                // first in the list and shown; if it is not in the store, only the row mark and
                // count change.
                if (isAdd) {
                   MessageBean bean = GroupMessageDbController.getInstance().searchMessageById(pinnedMessageBean.getGroupId(), this.fragment.getChatInfo().getMyImUserId(), pinnedMessageBean.getMessageId());
                   if (bean != null) {
                      Message tMessage = MessageMapping.getTMessage(bean);
                      V2TIMMessage v2Message = new V2TIMMessage();
                      v2Message.setMessage(tMessage);
                      TUIMessageBean messageBean = ChatMessageParser.parseMessage(v2Message);
                      this.fragment.presenter.pinnedMessageInfoList.add(0, messageBean);
                      this.fragment.showGroupPinTip(messageBean);
                   }
                } else {
                   // An unpin removes entries matching both the group and the id as a string.
                   this.fragment.presenter.pinnedMessageInfoList.removeIf((pinned) -> {
                      return pinned.getGroupId().equals(pinnedMessageBean.getGroupId()) && pinned.getId().equals(pinnedMessageBean.getMessageId() + "");
                   });
                   // After an unpin the bar shows the new first pin, or hides when none is left.
                   if (!this.fragment.presenter.pinnedMessageInfoList.isEmpty()) {
                      this.fragment.showGroupPinTip(this.fragment.presenter.pinnedMessageInfoList.get(0));
                   } else {
                      this.fragment.showGroupPinTip(null);
                   }
                }

                // Runs for both cases, so the row's mark and the count follow even when the store
                // lookup found nothing.
                this.fragment.presenter.updateMessagePinChanged(pinnedMessageBean.getMessageId().toString(), isAdd);
                this.fragment.notifyPinnedMessageChanged();
             });
          }

       }

       public void onMessagePinnedRefresh(String groupId) {
          if (this.fragment.getChatInfo() != null && this.fragment.getChatInfo().getGroupId().equals(groupId)) {
             // A refresh reloads the whole pinned list, which also unmarks the old pins and marks
             // the new ones in the rows.
             this.fragment.presenter.loadPinnedMessageList(this.fragment.getChatInfo().getGroupId(), this.fragment.getChatInfo().getMyImUserId(), new PinnedListCallback(this));
          }

       }
    }

    /** The group's pinned list, loaded when the chat opens or refreshes: the newest pin shows, with the count. */
    private static class PinnedListCallback extends V2TIMValueCallback<List<TUIMessageBean>> {
        final GroupListener listener;

        PinnedListCallback(GroupListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(List<TUIMessageBean> list) {
            // The list is the presenter's pinned list itself, newest first, so its first entry is
            // the pin shown.
            listener.fragment.showGroupPinTip(list.isEmpty() ? null : list.get(0));
            listener.fragment.notifyPinnedMessageChanged();
        }

        @Override
        public void onError(int code, String desc) {
            LogUtil.e("TUIGroupChatFragment", "pinned messages: " + code + " " + desc);
        }
    }
}
