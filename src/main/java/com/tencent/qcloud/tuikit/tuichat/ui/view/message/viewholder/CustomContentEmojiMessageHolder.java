/*
 * Binds chat rows whose custom payload is either an animated emoji or a call record, and the
 * message's business ID decides which. layoutVariableViews parses the outer JSON and reads its
 * nested customContent string. For emoji it sizes and plays the face in imgEmoji; for calls it
 * shows the call bubble through layoutTelephoneViews, which turns the call's type code and
 * duration into a label and icon. A per-holder map from message hash to first-play time is shared
 * with onSelfDestructRead and cleared in onRecycled, so a rebind within one second does not
 * restart a running animation. Highlight calls tint the emoji drawable.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.android.steadywork.app.App;
import com.android.steadywork.app.util.ClickUtil;
import com.android.steadywork.app.util.DatetimeUtil;
import com.android.steadywork.app.util.DensityUtil;
import com.android.steadywork.app.util.EmojiUtil;
import com.im.imsdk.common.IMContext;
import com.im.imsdk.event.IMEventManager;
import com.im.imsdk.event.SVGAEmojiEvent;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomContentMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.component.face.FaceBean;
import com.tencent.qcloud.tuikit.tuichat.component.face.FaceManager;
import com.yz.fastimage.FastImageView;
import com.yz.fastimage.a_2;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import u7.ThemeUtil;

/**
 * 描述	     客户自定义消息扩展---emoji表情及通话消息
 */

public class CustomContentEmojiMessageHolder extends MessageContentHolder {

    public final ImageView imgEmoji;
    private final LinearLayout ll_telephone_root;
    private final LinearLayout mLlTelephone;
    private final AppCompatTextView mTvTelephone;
    private final FastImageView mIvTelephone;
    private final FrameLayout flRoot;
    private final TextView tvMsgTime;
    private final TextView tvMsgTime1;
    /**
     * Emoji face from the latest bind, kept so onSelfDestructRead can replay it; it is null when
     * the index lookup failed or after recycling.
     */
    private FaceBean.Gifface gifface;
    private int giffaceIndex;

    /**
     * Maps msg.hashCode() to the wall-clock time this holder first started that message's
     * animation, and an entry younger than 1000 ms counts as still playing. Entries are only
     * added, never removed one by one, and the whole map is cleared on recycle.
     */
    private final HashMap<Integer, Long> emojiPlayHashMap = new HashMap<>();

    public CustomContentEmojiMessageHolder(View itemView) {
        super(itemView);
        imgEmoji = itemView.findViewById(R.id.img_emoji);
        ll_telephone_root = itemView.findViewById(R.id.ll_telephone_root);
        mLlTelephone = itemView.findViewById(R.id.telephone_ll);
        mTvTelephone = itemView.findViewById(R.id.telephone_tv);
        mIvTelephone = itemView.findViewById(R.id.telephone_iv);
        flRoot = itemView.findViewById(R.id.fl_root);
        tvMsgTime = itemView.findViewById(R.id.tv_msg_time);
        tvMsgTime1 = itemView.findViewById(R.id.tv_msg_time1);
    }

    /**
     * Every optional view is hidden first because the holder is reused across rows; each branch
     * then shows only what it fills.
     */
    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        imgEmoji.setVisibility(View.GONE);
        tvMsgTime1.setVisibility(View.GONE);
        ll_telephone_root.setVisibility(View.GONE);

        if (!(msg instanceof CustomContentMessageBean)) {
            return;
        }

        CustomContentMessageBean customData = (CustomContentMessageBean) msg;
        // Empty content returns with all optional views hidden, before the padding is reset.
        if (TextUtils.isEmpty(customData.getContent())) {
            return;
        }

        // Padding is zeroed for the emoji case, and the call branch overwrites it further down.
        flRoot.setPadding(0, 0, 0, 0);

        // 处理自定义消息
        JSONObject customMessage;
        String customContent;
        try {
            customMessage = new JSONObject(customData.getContent());
            // getString throws JSONException when the key is missing; the catch at the end logs
            // it, and the row keeps whatever was set up to that point.
            customContent = customMessage.getString("customContent");
            String businessID = customData.getBusinessID();
            int telephoneType;
            // The business ID is first mapped to a small code: 0 for emoji, 1 to 4 for the call
            // kinds, -1 for anything else, which matches no case and shows no content.
            switch (businessID) {
                case "steady_message_emoji":
                    telephoneType = 0;
                    break;
                case "steady_message_voicecall":
                    telephoneType = 1;
                    break;
                case "message_videocall":
                    telephoneType = 2;
                    break;
                case "steady_message_groupvoicecall":
                    telephoneType = 3;
                    break;
                case "message_groupvideocall":
                    telephoneType = 4;
                    break;
                default:
                    telephoneType = -1;
                    break;
            }
            switch (telephoneType) {
                case 0: {
                    // 动画类 emoji
                    tvMsgTime1.setText(DatetimeUtil.INSTANCE.formatDate(msg.getMessageTime(), "HH:mm"));
                    if (isForwardMode) {
                        // 转发模式不显示时间
                        tvMsgTime1.setVisibility(View.GONE);
                    } else {
                        tvMsgTime1.setVisibility(View.VISIBLE);
                    }

                    imgEmoji.setVisibility(View.VISIBLE);
                    // customContent is itself a JSON string, and its index picks the face from
                    // EmojiUtil's face map.
                    JSONObject data = new JSONObject(customContent);
                    flRoot.setBackground(null);
                    int index = data.getInt("index");

                    giffaceIndex = index;
                    gifface = EmojiUtil.INSTANCE.getFaceMap().get(index);
                    // For an unknown index the emoji is cleared and the method returns before
                    // sizing or loading, and gifface stays null, so onSelfDestructRead then does
                    // nothing.
                    if (gifface == null) {
                        imgEmoji.setImageDrawable(null);
                        return;
                    }

                    // Each side is at least 40 dp before conversion to pixels: a face of 24 by 60
                    // becomes 40 by 60 dp.
                    int width = DensityUtil.INSTANCE.dp2px(imgEmoji.getContext(), Math.max(gifface.getWidth(), 40));
                    int height = DensityUtil.INSTANCE.dp2px(imgEmoji.getContext(), Math.max(gifface.getHeight(), 40));
                    ViewGroup.LayoutParams params = imgEmoji.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    imgEmoji.setLayoutParams(params);

                    // True only when this holder started the animation under 1000 ms ago; a
                    // missing entry defaults to 0, so the difference is huge and the result is
                    // false.
                    boolean isPlaying = (System.currentTimeMillis() - emojiPlayHashMap.getOrDefault(msg.hashCode(), 0L)) < 1000;
                    // && binds before ||, so the emoji is playable when it is still playing, or
                    // when the local flag is 0 and the message either has selfDestruct 0 or a
                    // positive end time. Example: flag 0 and selfDestruct 0 give true; flag 1 with
                    // no recent entry gives false, and the static file is shown.
                    boolean isCouldPlay = isPlaying || msg.getLocalCustomInt() == 0 && (msg.getSelfDestruct() == 0 || msg.getEndTime() > 0);
                    // Only the first playable bind records a start time, so later binds keep the
                    // original timestamp and the one-second window is not extended.
                    if (isCouldPlay && !emojiPlayHashMap.containsKey(msg.hashCode())) {
                        emojiPlayHashMap.put(msg.hashCode(), System.currentTimeMillis());
                    }
                    // Faces with a super-animation path load through FaceManager and the others
                    // through a_2.v; both pass the gif name with true when playing and the file
                    // name with false otherwise.
                    if (!TextUtils.isEmpty(gifface.getSuperAnimationPath())) {
                        // 超级表情
                        if (isCouldPlay) {
                            // Inside the one-second window the load is skipped, so the animation
                            // already running in this reused view is not restarted.
                            if (!isPlaying) {
                                FaceManager.getSuperAnimation(gifface.getGifName(), imgEmoji, true);
                            }
                        } else {
                            FaceManager.getSuperAnimation(gifface.getFileName(), imgEmoji, false);
                        }
                    } else {
                        if (isCouldPlay) {
                            // 播放动画
                            if (!isPlaying) {
                                a_2.v(App.instance.getApplicationContext(), gifface.getGifName(), imgEmoji, true);
                            }
                        } else {
                            // 不播放动画
                            a_2.v(App.instance.getApplicationContext(), gifface.getFileName(), imgEmoji, false);
                        }
                    }
                    // 播放过后在本地记录
                    if (msg.getLocalCustomInt() == 0 && (msg.getSelfDestruct() == 0 || msg.getEndTime() > 0)) {
                        // The persisted flag makes later binds show the static file once the
                        // one-second window has passed; the condition is the playability test
                        // without isPlaying.
                        msg.setLocalCustomInt(1, true);
                    }
                    // Long presses on the emoji are forwarded to the content container, so they
                    // get the same long-press handling as the rest of the message.
                    imgEmoji.setOnLongClickListener(v -> {
                        msg_content_container.performLongClick();
                        return true;
                    });
                }
                break;
                case 1:
                case 2:
                case 3:
                case 4: {
                    // Call rows use tvMsgTime rather than tvMsgTime1, and its colour depends on
                    // whether the message is the user's own.
                    tvMsgTime.setText(DatetimeUtil.INSTANCE.formatDate(msg.getMessageTime(), "HH:mm"));
                    if (msg.isSelf()) {
                        tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.text_color_8ea6b8));
                    } else {
                        tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.text_color_b5b5b5));
                    }

                    // 背景（气泡）
                    setFileBg(msg, flRoot, false);

                    // Padding is set again here because it was zeroed before the switch: the
                    // horizontal value comes from the shared chat dimension and the vertical value
                    // is 6 dp.
                    int paddingHorizontal = msg_content_container.getResources().getDimensionPixelSize(R.dimen.chat_item_padding_horizontal);
                    int paddingVertical = DensityUtil.INSTANCE.dp2px(itemView.getContext(), 6);
                    flRoot.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

                    ll_telephone_root.setVisibility(View.VISIBLE);
                    // layoutTelephoneViews parses customContent again and can throw JSONException,
                    // which the catch below handles.
                    layoutTelephoneViews(msg, customData.getBusinessID(), customContent, position);
                    // In multi-select mode a debounced tap reports onMessageClick, and this branch
                    // sets no long-press listener.
                    if (isMultiSelectMode) {
                        msgContentFrame.setOnClickListener(v -> {
                            if (!ClickUtil.INSTANCE.isFastClick()) {
                                if (onItemClickListener != null) {
                                    onItemClickListener.onMessageClick(v, position, msg);
                                }
                            }
                        });
                    } else {
                        // Outside multi-select a debounced tap reports onTelephoneMessageClick,
                        // but only while presenter.getIsRecord() is false.
                        msgContentFrame.setOnClickListener(v -> {
                            if (!ClickUtil.INSTANCE.isFastClick()) {
                                if (!presenter.getIsRecord()) {
                                    // 录音中不响应点击
                                    if (onItemClickListener != null) {
                                        onItemClickListener.onTelephoneMessageClick(v, position, msg);
                                    }
                                }
                            }
                        });

                        msgContentFrame.setOnLongClickListener(v -> {
                            msg_content_container.performLongClick();
                            return true;
                        });
                    }
                }
                break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_custom_content_emoji;
    }

    /**
     * Does nothing when imgEmoji holds no drawable; otherwise it removes the filter that
     * setHighLightBackground applied.
     */
    @Override
    public void clearHighLightBackground() {
        Drawable drawable = imgEmoji.getDrawable();
        if (drawable != null) {
            drawable.setColorFilter(null);
        }
    }

    /**
     * SRC_OVER draws the highlight colour over the emoji drawable and stays until
     * clearHighLightBackground clears it.
     */
    @Override
    public void setHighLightBackground(int color) {
        Drawable drawable = imgEmoji.getDrawable();
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_OVER);
        }
    }

    /**
     * Resets the bound face and the play times, so a reused holder neither replays a stale face
     * nor treats a new message as already playing.
     */
    @Override
    public void onRecycled() {
        super.onRecycled();
        gifface = null;
        giffaceIndex = 0;
        emojiPlayHashMap.clear();
    }

    /**
     * Starts the bound face's animation once a self-destruct message is read and records the
     * start, so a rebind within one second does not reload it. It also sets the played flag under
     * the same condition as binding. Only super-animation faces also post an SVGAEmojiEvent with
     * the group, tenant and face index.
     */
    @Override
    public void onSelfDestructRead(TUIMessageBean msg) {
        super.onSelfDestructRead(msg);
        if (gifface != null) {
            if (!TextUtils.isEmpty(gifface.getSuperAnimationPath())) {
                FaceManager.getSuperAnimation(this.gifface.getGifName(), imgEmoji, true);
                IMEventManager.post(new SVGAEmojiEvent(msg.getGroupId(), msg.getMyTenantId(), this.giffaceIndex));
            } else {
                a_2.v(App.instance.getApplicationContext(), this.gifface.getGifName(), imgEmoji, true);
            }
            emojiPlayHashMap.put(msg.hashCode(), System.currentTimeMillis());
            if (msg.getLocalCustomInt() == 0 && (msg.getSelfDestruct() == 0 || msg.getEndTime() > 0)) {
                msg.setLocalCustomInt(1, true);
            }
        }
    }

    /**
     * Fills the call bubble: layout direction flips with the sender, the type code picks the
     * label, the business ID picks the icon, and text colour follows the sender and, for incoming
     * messages, ThemeUtil.isDarkMode.
     */
    private void layoutTelephoneViews(TUIMessageBean msg, String businessID, String customContent, int position) throws JSONException {
        JSONObject customMessage = new JSONObject(customContent);
        if (!msg.isSelf()) {
            mLlTelephone.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            mLlTelephone.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // Codes 100, 101, 104 and 105 choose between paired strings by sender; 102 and 103 append
        // the formatted duration; 106 and 107 use fixed strings; any other code clears the text. A
        // missing type or duration key throws JSONException.
        int type = customMessage.getInt("type");
        switch (type) {
            case 100:
                mTvTelephone.setText(getString(msg.isSelf() ? com.android.steadywork.R.string.message_telephone_cancel : com.android.steadywork.R.string.message_telephone_be_cancel));
                break;
            case 101:
                mTvTelephone.setText(getString(msg.isSelf() ? com.android.steadywork.R.string.message_telephone_be_reject : com.android.steadywork.R.string.message_telephone_reject));
                break;
            case 102:
                final int duration = customMessage.getInt("duration");
                mTvTelephone.setText(getString(com.android.steadywork.R.string.message_telephone_duration) + "  " + getDurationString(duration));
                break;
            case 103:
                final int time = customMessage.getInt("duration");
                mTvTelephone.setText(getString(com.android.steadywork.R.string.message_telephone_stop) + "  " + getDurationString(time));
                break;
            case 104:
                mTvTelephone.setText(getString(msg.isSelf() ? com.android.steadywork.R.string.message_telephone_be_noanswer : com.android.steadywork.R.string.message_telephone_noanswer));
                break;
            case 105:
                mTvTelephone.setText(getString(msg.isSelf() ? com.android.steadywork.R.string.message_telephone_be_busy : com.android.steadywork.R.string.message_telephone_busy));
                break;
            case 106: {
                mTvTelephone.setText(com.android.steadywork.R.string.chat_group_call_answer_by_other);
                break;
            }
            case 107: {
                mTvTelephone.setText(com.android.steadywork.R.string.chat_group_call_reject_by_other);
                break;
            }
            default:
                mTvTelephone.setText("");
        }
        // Only the two video business IDs get the video icon; every other ID, the group voice one
        // included, gets the voice icon.
        if (Objects.equals(businessID, "message_videocall") || Objects.equals(businessID, "message_groupvideocall")) {
            mIvTelephone.setImageName("message_video_call.png");
        } else {
            mIvTelephone.setImageName("message_voice_call.png");
        }
        if (msg.isSelf()) {
            this.mTvTelephone.setTextColor(this.mTvTelephone.getContext().getResources().getColor(R.color.color_333333));
        } else {
            if (ThemeUtil.isDarkMode(this.mTvTelephone.getContext())) {
                this.mTvTelephone.setTextColor(this.mTvTelephone.getContext().getResources().getColor(R.color.color_FFFFFF));
            } else {
                this.mTvTelephone.setTextColor(this.mTvTelephone.getContext().getResources().getColor(R.color.color_333333));
            }
        }
    }

    /**
     * Formats seconds as mm:ss, or as hh:mm:ss from one hour up, with each part padded to two
     * digits, and values below 1 become 1. Example: 3725 gives h=1, m=2, s=5, so 01:02:05; 75
     * gives 01:15; 0 gives 00:01.
     */
    private String getDurationString(final int time) {
        int mTimeLength = time;
        if (mTimeLength < 1) {
            mTimeLength = 1;
        }
        int h = mTimeLength / 3600;
        int m = (mTimeLength % 3600) / 60;
        int s = mTimeLength % 60;
        if (h == 0) {
            return (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
        } else {
            return (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
        }
    }

    /**
     * Strings are looked up through the IM context's application context rather than through the
     * item view.
     */
    private String getString(int id) {
        return IMContext.getInstance().getApplicationContext().getString(id);
    }
}
