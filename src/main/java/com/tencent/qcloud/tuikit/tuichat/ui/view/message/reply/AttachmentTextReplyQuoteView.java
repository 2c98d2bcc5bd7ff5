/*
 * Renders a quoted text message inside a reply. The text goes through emoji handling, or the image
 * view shows an animated emoji instead. Revoked and deleted messages show a notice string in place
 * of their text. For a live custom message whose payload carries the emoji business id, the
 * sticker is looked up by index and shown in the image view.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.steadywork.app.App;
import com.android.steadywork.app.util.EmojiUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.AttachmentTextReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.component.face.FaceBean;
import com.tencent.qcloud.tuikit.tuichat.component.face.FaceManager;
import com.yz.fastimage.FastImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本回复
 */
public class AttachmentTextReplyQuoteView extends TUIReplyQuoteView {
    protected TextView textView;
    protected ImageView imgEmoji;

    public AttachmentTextReplyQuoteView(Context context) {
        super(context);
        textView = findViewById(R.id.text_quote_tv);
        imgEmoji = findViewById(R.id.img_emoji);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.chat_reply_quote_text_layout;
    }

    @Override
    public void onDrawReplyQuote(TUIReplyQuoteBean data) {
        // Any other bean type leaves both views untouched.
        if (data instanceof AttachmentTextReplyQuoteBean) {
            // Starts from text shown and image hidden; the branches below may flip this.
            textView.setVisibility(View.VISIBLE);
            imgEmoji.setVisibility(View.GONE);
            String text = ((AttachmentTextReplyQuoteBean) data).getText();
            if (data.getMessageBean().isRevoke()) {
                text = getResources().getString(com.android.steadywork.R.string.message_revoked);
            }
            // The delete check runs after the revoke check, so a message that is both shows the
            // delete notice.
            if (data.getMessageBean().isDelete()) {
                text = getResources().getString(com.android.steadywork.R.string.message_delete);
            }
            // A non-empty result is treated as the image view now holding the content; an empty
            // one falls back to rendering the text with emoji spans.
            String edit = FaceManager.getTextEmojiAnimation(text, imgEmoji, 1);
            if (TextUtils.isEmpty(edit)) {
                imgEmoji.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                FaceManager.handlerEmojiText(textView, text, false);
            } else {
                textView.setVisibility(View.GONE);
                imgEmoji.setVisibility(View.VISIBLE);
            }
            // Content is parsed in two steps: the message JSON holds a customContent string, which
            // is itself JSON with businessID and index.
            if (!data.getMessageBean().isRevoke() && !data.getMessageBean().isDelete() && data.getMessageType() == TUIChatService.MSG_TYPE_CUSTOM) {
                try {
                    String json = new JSONObject(data.getMessageBean().getContent()).getString("customContent");
                    String id = new JSONObject(json).getString("businessID");
                    if (id.equals("steady_message_emoji")) {
                        textView.setVisibility(View.GONE);
                        imgEmoji.setVisibility(View.VISIBLE);
                        int index = new JSONObject(json).getInt("index");
                        // An index missing from the face map leaves the image view visible but not
                        // loaded with anything by this method.
                        FaceBean.Gifface face = EmojiUtil.INSTANCE.getFaceMap().get(index);
                        if (face != null) {
                            // A non-empty super-animation path selects the animation loader;
                            // otherwise the gif name is loaded as a plain image.
                            if (!TextUtils.isEmpty(face.getSuperAnimationPath())) {
                                FaceManager.getSuperAnimation(face.getGifName(), imgEmoji);
                            } else {
                                FastImage.loadImage(App.instance.getApplicationContext(), face.getGifName(), imgEmoji);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or missing keys leave whatever visibility was set above.
                    e.printStackTrace();
                }
            }
        }
    }
}
