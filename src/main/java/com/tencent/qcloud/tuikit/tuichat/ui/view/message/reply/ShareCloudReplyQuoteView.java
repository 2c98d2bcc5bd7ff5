/*
 * Renders a quoted cloud-file share: a fixed label plus one inflated row describing the shared
 * items. The row shows a folder icon when the item is a folder or when several items were shared,
 * and adds a count suffix in the latter case. Revoked or deleted messages hide the card and show a
 * notice string instead. The time label is coloured by sender and theme.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.steadywork.app.App;
import com.android.steadywork.app.util.ChatUtils;
import com.im.imsdk.message.ShareCloudElement;
import com.im.imsdk.utils.FileUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareCloudMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ShareCloudReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;
import com.yz.fastimage.FastImageView;

import u7.ThemeUtil;

/**
 * 分享云文件
 */
public class ShareCloudReplyQuoteView extends TUIReplyQuoteView {
    private final ConstraintLayout root;

    private final TextView tvMsgTime;

    private final LinearLayout mLlFiles;

    private final TextView tvCloud;

    private final TextView messageRevokedTv;

    public ShareCloudReplyQuoteView(Context context) {
        super(context);
        root = findViewById(R.id.cl_root);
        tvMsgTime = findViewById(R.id.tv_msg_time);
        mLlFiles = findViewById(R.id.ll_files);
        tvCloud = findViewById(R.id.tv_cloud);
        messageRevokedTv = findViewById(R.id.tv_message_revoked);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.chat_reply_quote_share_cloud;
    }

    @Override
    public void onDrawReplyQuote(TUIReplyQuoteBean data) {
        if (!(data instanceof ShareCloudReplyQuoteBean)) {
            return;
        }
        // Revoke is checked before delete, so the revoked notice wins when both hold.
        if (data.getMessageBean().isRevoke()) {
            root.setVisibility(View.GONE);
            messageRevokedTv.setVisibility(View.VISIBLE);
            messageRevokedTv.setText(com.android.steadywork.R.string.message_revoked);
            return;
        }
        if (data.getMessageBean().isDelete()) {
            root.setVisibility(View.GONE);
            messageRevokedTv.setVisibility(View.VISIBLE);
            messageRevokedTv.setText(com.android.steadywork.R.string.message_delete);
            return;
        }
        root.setPadding(0, 0, 0, 0);
        // This cast is outside the try, so a message bean of another type throws to the caller.
        ShareCloudMessageBean messageBean = (ShareCloudMessageBean) data.getMessageBean();
        try {
            tvCloud.setText(tvCloud.getResources().getString(com.android.steadywork.R.string.cloud2));
            // Clearing first keeps repeated draws from stacking rows.
            mLlFiles.removeAllViews();
            // An empty share list adds no row; a null list throws and is caught below.
            int size = messageBean.getShareList().size();
            String show = "";
            // 只显示第一个文件
            for (ShareCloudElement.ShareCloudBean file : messageBean.getShareList()) {
                // The row is inflated without a parent, so its root layout attributes from XML are
                // dropped and addView applies default params.
                View view = LayoutInflater.from(mLlFiles.getContext()).inflate(R.layout.message_adapter_content_share_cloud_layout, null);
                mLlFiles.addView(view);
                FastImageView imageView = view.findViewById(R.id.iv_file_icon);
                TextView textView = view.findViewById(R.id.tv_file_title);
                show = ChatUtils.INSTANCE.formatFileName(file.name);

                // Three shared files give the folder icon and the first name followed by the
                // file_number string formatted with 3. A single file gets an icon picked from its
                // formatted name.
                if (file.isFolder || size > 1) {
                    imageView.setImageName("file_folder_icon.png");
                } else {
                    imageView.setImageName(FileUtil.getFileTypeRes(show));
                }
                if (size > 1) {
                    textView.setText(show + textView.getContext().getString(com.android.steadywork.R.string.file_number, size));
                } else {
                    textView.setText(show);
                }

                break;
            }
        } catch (Exception e) {
            // On failure the stack trace is printed and any partly filled row stays.
            e.printStackTrace();
        }
        // Own messages use one colour; others get white in dark mode and grey otherwise.
        if (messageBean.isSelf()) {
            tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.text_color_8ea6b8));
        } else {
            if (ThemeUtil.isDarkMode(App.instance)) {
                tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.color_FFFFFF));
            } else {
                tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.text_color_b5b5b5));
            }
        }
    }

}
