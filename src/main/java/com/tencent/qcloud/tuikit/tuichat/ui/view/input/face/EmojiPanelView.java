/*
 * Builds the panel as a vertical stack of padded rows: emoji text views from FaceManager's emoji
 * map, image views for the face-map entries that have a gif name, then delete and send buttons.
 * Each tap goes to the listener passed to bind, and bind rebuilds every row on each call.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.steadywork.app.util.DensityUtil;
import com.android.steadywork.app.util.EmojiUtil;
import com.android.steadywork.data.model.bean.config.EmojiResourceBean;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.component.face.FaceManager;
import com.yz.fastimage.FastImageView;

import java.util.Map;

/**
 * The chat input's emoji panel, from the emoji resource the start downloads: a row of the emojis
 * offered for input, a row of the stickers (the faces with an animation), and delete and send.
 */
public class EmojiPanelView extends LinearLayout {
    public EmojiPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Fills the panel; its taps go to listener. */
    public void bind(OnEmojiClickListener listener) {
        // Clearing first lets bind be called again without adding a second set of rows below the
        // old ones.
        removeAllViews();
        LinearLayout emojis = row();
        for (EmojiResourceBean emoji : FaceManager.getEmojiMap().values()) {
            TextView view = new TextView(getContext());
            view.setTextSize(24);
            view.setPadding(8, 0, 8, 0);
            // The key is passed to FaceManager wrapped in brackets, so a key smile becomes the
            // text [smile].
            FaceManager.handlerEmojiText(view, "[" + emoji.getKey() + "]", false);
            view.setOnClickListener(v -> listener.onEmojiClick(emoji));
            view.setOnLongClickListener(v -> {
                listener.onEmojiLongClick(emoji);
                // Returning true consumes the long press, so the click listener above does not
                // also fire for the same touch.
                return true;
            });
            emojis.addView(view);
        }
        LinearLayout stickers = row();
        for (Map.Entry<Integer, EmojiResourceBean> face : EmojiUtil.INSTANCE.getFaceMap().entrySet()) {
            // Faces with an empty or null gif name are skipped, so the face map can hold more
            // entries than this row shows.
            if (!TextUtils.isEmpty(face.getValue().getGifName())) {
                FastImageView view = new FastImageView(getContext());
                view.setImageName(face.getValue().getFileName());
                int size = DensityUtil.INSTANCE.dp2px(getContext(), 40);
                view.setLayoutParams(new LayoutParams(size, size));
                // The face map's integer key is handed to the listener along with the face itself.
                view.setOnClickListener(v -> listener.onCustomFaceClick(face.getKey(), face.getValue()));
                stickers.addView(view);
            }
        }
        LinearLayout actions = row();
        actions.addView(button(R.string.chat_emoji_delete, v -> listener.onEmojiDelete()));
        actions.addView(button(R.string.chat_send, v -> listener.onEmojiSend()));
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        int padding = DensityUtil.INSTANCE.dp2px(getContext(), 6);
        row.setPadding(padding, padding, padding, padding);
        // Each row joins the panel when created, so the order of the row calls in bind fixes the
        // order on screen: emojis, stickers, actions.
        addView(row);
        return row;
    }

    private Button button(int text, View.OnClickListener onClick) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }
}
