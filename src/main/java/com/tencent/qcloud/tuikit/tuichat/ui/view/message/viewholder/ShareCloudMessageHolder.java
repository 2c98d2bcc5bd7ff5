/*
 * Binds a shared cloud-drive card that shows one file entry, a cloud label and the message time.
 * Only the first item of the share list is inflated into ll_files. When the list holds more than
 * one item, that entry gets a folder icon and a count suffix, so a multi-item share reads as one
 * grouped entry. Errors while building the entry are logged, and the time color, time text and
 * click handlers are still set afterwards.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.steadywork.app.App;
import com.android.steadywork.app.util.ChatUtils;
import com.android.steadywork.app.util.DatetimeUtil;
import com.im.imsdk.message.ShareCloudElement;
import com.im.imsdk.utils.FileUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ShareCloudMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.yz.fastimage.FastImageView;

import u7.LogUtil;
import u7.ThemeUtil;

public class ShareCloudMessageHolder extends MessageContentHolder {

    private final TextView tvMsgTime;
    private final LinearLayout mLlFiles;
    private final TextView tvCloud;

    public ShareCloudMessageHolder(View itemView) {
        super(itemView);
        tvMsgTime = itemView.findViewById(R.id.tv_msg_time);
        mLlFiles = itemView.findViewById(R.id.ll_files);
        tvCloud = itemView.findViewById(R.id.tv_cloud);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_share_cloud;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void layoutVariableViews(TUIMessageBean msg, final int position) {
        if (!(msg instanceof ShareCloudMessageBean)) {
            return;
        }

        ShareCloudMessageBean shareCloudMessageBean = (ShareCloudMessageBean) msg;
        try {
            // The label comes from the app module's resources, not from this chat module's R
            // class.
            tvCloud.setText(tvCloud.getResources().getString(com.android.steadywork.R.string.cloud));
            // The entry is inflated anew on each bind, so an entry from an earlier bind is removed
            // first.
            mLlFiles.removeAllViews();
            // size is read from the whole list and drives both the icon and the count suffix, even
            // though only the first item is rendered.
            int size = shareCloudMessageBean.getShareList().size();
            // 只显示第一个文件
            for (ShareCloudElement.ShareCloudBean shareCloudBean : shareCloudMessageBean.getShareList()) {
                // Inflated with a null parent and then added, so the root's layout_ attributes
                // from XML are ignored and the container supplies default layout params.
                View itemView = LayoutInflater.from((mLlFiles.getContext())).inflate(R.layout.message_adapter_content_share_cloud_layout, null);
                mLlFiles.addView(itemView);

                FastImageView fileIconImageView = itemView.findViewById(R.id.iv_file_icon);
                TextView fileTitleTextView = itemView.findViewById(R.id.tv_file_title);

                String fileName = ChatUtils.INSTANCE.formatFileName(shareCloudBean.name);
                // Example: a share of one plain file gets the icon FileUtil.getFileTypeRes picks
                // for its formatted name, while a single folder or any share of 3 items gets
                // file_folder_icon.png.
                if (shareCloudBean.isFolder || size > 1) {
                    //超过1个文件，都认为是文件夹类型
                    fileIconImageView.setImageName("file_folder_icon.png");
                } else {
                    fileIconImageView.setImageName(FileUtil.getFileTypeRes(fileName));
                }
                if (size > 1) {
                    // For 3 items the title is the first item's formatted name followed by the
                    // file_number string formatted with 3.
                    fileTitleTextView.setText(fileName + fileTitleTextView.getContext().getString(com.android.steadywork.R.string.file_number, size));
                } else {
                    fileTitleTextView.setText(fileName);
                }
                // The loop exits after the first item; an empty list never enters the loop and
                // leaves ll_files empty.
                break;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "layoutViews:" + e.getMessage());
        }
        // Time color is set outside the try, so it is applied even when building the file entry
        // failed.
        if (msg.isSelf()) {
            tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.text_color_8ea6b8));
        } else {
            if (ThemeUtil.isDarkMode(App.instance)) {
                tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.color_FFFFFF));
            } else {
                tvMsgTime.setTextColor(ContextCompat.getColor(App.instance.getApplicationContext(), R.color.text_color_b5b5b5));
            }
        }
        tvMsgTime.setText(DatetimeUtil.INSTANCE.formatDate(msg.getMessageTime(), "HH:mm"));

        msgContentFrame.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageClick(v, position, msg);
            }
        });
        msgContentFrame.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                msg_content_container.performLongClick();
            }
            return true;
        });
    }


}
