/*
 * Serves a RecyclerView from an in-memory list of message beans. getData returns that same list,
 * not a copy, so a change to it appears only after the adapter is notified. Each row's view type
 * is its message type, so TUIChatService.createHolder builds holders per type. Every new holder
 * gets the shared presenter and click listener before its first bind. Binding hands the message
 * and its position to the holder's layoutViews, and recycling calls the holder's onRecycled.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageBaseHolder;

import java.util.ArrayList;
import java.util.List;

/** The chat's messages, oldest first, each drawn by the holder of its type (TUIChatService). */
public class MessageAdapter extends RecyclerView.Adapter<MessageBaseHolder> {
    /**
     * Read directly by getItemCount, getItemViewType and onBindViewHolder, so it must not change
     * without a matching notify call.
     */
    private final List<TUIMessageBean> data = new ArrayList<>();
    private final ChatPresenter presenter;
    private final OnItemClickListener onItemClickListener;

    public MessageAdapter(ChatPresenter presenter, OnItemClickListener onItemClickListener) {
        this.presenter = presenter;
        this.onItemClickListener = onItemClickListener;
    }

    public List<TUIMessageBean> getData() {
        return data;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getMsgType();
    }

    @NonNull
    @Override
    public MessageBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MessageBaseHolder holder = TUIChatService.createHolder(parent, viewType);
        // Both are set before any bind, because layoutViews installs the long-press handler that
        // reads onItemClickListener.
        holder.presenter = presenter;
        holder.onItemClickListener = onItemClickListener;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MessageBaseHolder holder, int position) {
        holder.layoutViews(data.get(position), position);
    }

    @Override
    public void onViewRecycled(@NonNull MessageBaseHolder holder) {
        // Lets a holder drop per-message state before it is rebound to another message.
        holder.onRecycled();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
