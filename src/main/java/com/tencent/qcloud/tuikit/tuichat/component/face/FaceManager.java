package com.tencent.qcloud.tuikit.tuichat.component.face;

import android.widget.ImageView;

import com.android.steadywork.data.model.bean.config.EmojiResourceBean;
import com.yz.fastimage.a_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The chat's emojis: the emoji resource's emojis by key (without the brackets). */
public class FaceManager {
    private static volatile Map<String, EmojiResourceBean> emojiMap = Collections.emptyMap();

    private FaceManager() {}

    /** Takes the emojis the chat shows, replacing those before. */
    public static void setEmojiMap(Map<String, EmojiResourceBean> map) {
        emojiMap = Collections.unmodifiableMap(new HashMap<>(map));
    }

    public static Map<String, EmojiResourceBean> getEmojiMap() {
        return emojiMap;
    }

    /**
     * Shows a super emoji's image in imageView, playing its animation when play (the image loader
     * decodes the animation's first frame; no APNG decoder is served).
     */
    public static void getSuperAnimation(String name, ImageView imageView, boolean play) {
        a_2.v(imageView.getContext(), name, imageView, play);
    }
}
