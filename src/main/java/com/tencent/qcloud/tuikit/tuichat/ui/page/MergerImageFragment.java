package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.steadywork.app.AppKt;
import com.android.steadywork.app.manger.ReceivedShareManager;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.bus.ForwardEvent;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MergerImageItemDecoration;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MergerImageMessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Picks messages of a group's chat (arguments as TUIGroupChatFragment's) to forward them merged
 * into one: the chat's messages, each with its checkbox, the first visible row's floating at the
 * top (MergerImageItemDecoration). A tap on a row or on the floating checkbox picks or unpicks it;
 * Forward asks for the chat to send the picked messages to, as one merged message, and opens it.
 */
public class MergerImageFragment extends Fragment implements OnItemClickListener {
    /** The ForwardEvent source of this page. */
    public static final int FORWARD_SOURCE = 21;

    private ChatPresenter presenter;
    private MergerImageMessageAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.merger_image_fragment, container, false);
        Bundle args = requireArguments();
        int tenantId = args.getInt("tenantId");
        presenter = new ChatPresenter();
        presenter.setChatInfo(new ChatInfo(args.getString("groupId"), args.getString("groupName"), args.getInt("groupType"),
                tenantId, AppKt.getAppViewModel().getMyImUserIdByTenantId(tenantId)));
        RecyclerView messageList = view.findViewById(R.id.merger_message_list);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MergerImageMessageAdapter(presenter, this);
        messageList.setAdapter(adapter);
        MergerImageItemDecoration decoration = new MergerImageItemDecoration(requireContext());
        // The decoration draws over the first visible row, so it goes on once rows are laid out.
        messageList.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (messageList.getItemDecorationCount() == 0 && messageList.getChildCount() > 0) {
                messageList.addItemDecoration(decoration);
            }
        });
        messageList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP && decoration.isClickSelectImage(e.getX(), e.getY())) {
                    adapter.changeSelect(decoration.getPosition());
                    return true;
                }
                return false;
            }
        });
        presenter.setMessageListAdapter(adapter, messageList);
        presenter.loadMessages();
        view.findViewById(R.id.merger_forward).setOnClickListener(v -> forward());
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        presenter.destroy();
        super.onDestroyView();
    }

    private String mergeTitle() {
        return getString(R.string.merger_title, presenter.getChatInfo().getGroupName());
    }

    /** Asks for the chat of the group's company to forward the picked messages to. */
    private void forward() {
        List<TUIMessageBean> messages = adapter.getSelectMessages();
        if (messages.isEmpty()) {
            Toast.makeText(requireContext(), R.string.merger_none, Toast.LENGTH_SHORT).show();
            return;
        }
        ChatInfo chatInfo = presenter.getChatInfo();
        TUIChatUtils.toForward(requireActivity(), chatInfo.getMyTenantId(), messages, true, ReceivedShareManager.FORWARD_MODE_MERGE,
                mergeTitle(), FORWARD_SOURCE, chatInfo, null, R.id.MergerImageFragment_to_ForwardFragment, null);
    }

    /** The chat picked: the picked messages go there merged into one, and it opens in place of this page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ForwardEvent event) {
        if (event.getSource() == FORWARD_SOURCE) {
            ReceivedShareManager.INSTANCE.shareToContacts(event, requireActivity(), ReceivedShareManager.FORWARD_MODE_MERGE,
                    mergeTitle(), adapter.getSelectMessages(), true);
        }
    }

    @Override
    public void onMessageClick(View view, int position, TUIMessageBean messageBean) {
        adapter.changeSelect(position);
    }

    @Override
    public void onMessageLongClick(View view, int position, TUIMessageBean messageBean) {
        adapter.changeSelect(position);
    }

    @Override
    public void onTelephoneMessageClick(View view, int position, TUIMessageBean messageBean) {
        adapter.changeSelect(position);
    }
}
