package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageBaseHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The chat's messages to pick from (MergerImageFragment): each row as the chat draws it, in
 * multi-select mode, with its checkbox. The checkbox of the row at the float position is drawn
 * floating by MergerImageItemDecoration instead of in the row. A tap on a row goes to the
 * listener's onMessageClick.
 */
public class MergerImageMessageAdapter extends MessageAdapter {
    /** The payload of a change of a row's checkbox alone. */
    private static final Object SELECT = new Object();
    private final Set<Integer> selected = new TreeSet<>();
    private int floatSelectImagePosition = RecyclerView.NO_POSITION;

    public MergerImageMessageAdapter(ChatPresenter presenter, OnItemClickListener onItemClickListener) {
        super(presenter, onItemClickListener);
    }

    @NonNull
    @Override
    public MessageBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MessageBaseHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.isMultiSelectMode = true;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MessageBaseHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            holder.itemView.setOnClickListener(v -> holder.onItemClickListener.onMessageClick(v, position, getData().get(position)));
        }
        ImageView select = holder.itemView.findViewById(R.id.msg_select);
        select.setVisibility(position == floatSelectImagePosition ? View.INVISIBLE : View.VISIBLE);
        select.setImageResource(isSelect(position) ? R.drawable.message_check_box_sel : R.drawable.message_check_box_nor);
    }

    public boolean isSelect(int position) {
        return selected.contains(position);
    }

    /** Picks the row at position, or unpicks a picked one. */
    public void changeSelect(int position) {
        if (!selected.remove(position)) {
            selected.add(position);
        }
        notifyItemChanged(position, SELECT);
    }

    /** The row at position has its checkbox floating over the list; the row before it shows its own again. */
    public void setFloatSelectImagePosition(int position) {
        if (position == floatSelectImagePosition) {
            return;
        }
        if (floatSelectImagePosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(floatSelectImagePosition, SELECT);
        }
        floatSelectImagePosition = position;
        notifyItemChanged(position, SELECT);
    }

    /** Whether the row's message shows quick replies below it: no message of the chat carries any. */
    public boolean hasQuickReply(int position) {
        return false;
    }

    /** The picked messages, in the list's order. */
    public List<TUIMessageBean> getSelectMessages() {
        List<TUIMessageBean> messages = new ArrayList<>();
        for (int position : selected) {
            messages.add(getData().get(position));
        }
        return messages;
    }
}
