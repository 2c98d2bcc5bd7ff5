/*
 * Callback contract for an emoji panel. The host gets taps and long presses on emoji resources,
 * delete and send actions, and taps on custom faces by position; the face passed with a
 * custom-face tap may be null.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face;

import com.android.steadywork.data.model.bean.config.EmojiResourceBean;
import com.tencent.qcloud.tuikit.tuichat.component.face.FaceBean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OnEmojiClickListener {
    void onEmojiClick(@NotNull EmojiResourceBean emoji);

    void onEmojiLongClick(@NotNull EmojiResourceBean emoji);

    void onEmojiDelete();

    void onEmojiSend();

    void onCustomFaceClick(int position, @Nullable FaceBean.Gifface gifface);
}
