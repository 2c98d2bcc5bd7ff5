package com.tencent.qcloud.tuikit.tuichat.component.face;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.steadywork.app.util.DensityUtil;
import com.android.steadywork.data.model.bean.config.EmojiResourceBean;
import com.linecorp.apng.ApngDrawable;
import com.tencent.qcloud.tuikit.tuichat.interfaces.SuperAnimationListener;
import com.yz.fastimage.a_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat's emojis: the emoji resource's emojis by key (without the brackets). In a text an emoji
 * is its key in brackets, "[smile]".
 */
public class FaceManager {
    private static final Pattern EMOJI_KEY = Pattern.compile("\\[([^\\[\\]]+)]");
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

    /** Plays a super emoji's animation in imageView. */
    public static void getSuperAnimation(String name, ImageView imageView) {
        getSuperAnimation(name, imageView, true);
    }

    /** Decodes a super emoji's full animation (the APNG at path) and hands it to listener. */
    public static void getSuperAnimation(String path, SuperAnimationListener listener) {
        ApngDrawable drawable = ApngDrawable.decode(path);
        if (drawable != null) {
            listener.onListener(drawable);
        }
    }

    /**
     * A text that is one emoji with an animation plays it in imageView, at scale times the emoji's
     * size, and is returned; any other text gives "".
     */
    public static String getTextEmojiAnimation(String text, ImageView imageView, int scale) {
        Matcher matcher = EMOJI_KEY.matcher(text == null ? "" : text);
        EmojiResourceBean emoji = matcher.matches() ? emojiMap.get(matcher.group(1)) : null;
        if (emoji == null || TextUtils.isEmpty(emoji.getGifName())) {
            return "";
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = DensityUtil.INSTANCE.dp2px(imageView.getContext(), emoji.getWidth() * scale);
        params.height = DensityUtil.INSTANCE.dp2px(imageView.getContext(), emoji.getHeight() * scale);
        imageView.setLayoutParams(params);
        a_2.v(imageView.getContext(), emoji.getGifName(), imageView, true);
        return text;
    }

    /**
     * Shows text in textView with each emoji that has an image as that image, a line high; typing
     * (the chat's input) keeps the cursor at the end.
     */
    public static void handlerEmojiText(TextView textView, String text, boolean typing) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        Matcher matcher = EMOJI_KEY.matcher(builder);
        int size = textView.getLineHeight();
        while (matcher.find()) {
            EmojiResourceBean emoji = emojiMap.get(matcher.group(1));
            Drawable image = emoji == null || emoji.getFileName() == null ? null : Drawable.createFromPath(emoji.getFileName());
            if (image != null) {
                image.setBounds(0, 0, size, size);
                builder.setSpan(new ImageSpan(image), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
        if (typing && textView instanceof EditText) {
            ((EditText) textView).setSelection(builder.length());
        }
    }
}
