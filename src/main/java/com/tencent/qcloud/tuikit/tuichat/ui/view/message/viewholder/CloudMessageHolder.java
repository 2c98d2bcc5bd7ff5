/*
 * Binds a cloud drive notification card in chat in one of two shapes. A weekly report shows a bold
 * title, a detail row and one generated paragraph summarising folder, upload and delete counts.
 * Any other operation lists one inflated row per file or folder, with an icon, a name and the
 * creator. The file container is cleared and rebuilt on every bind. The card click is wired last,
 * inside a try whose catch clears the listener and logs when a binding step throws.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.steadywork.app.util.DensityUtil;
import com.android.steadywork.app.util.TimeUtil;
import com.im.imsdk.common.IMContext;
import com.im.imsdk.message.CloudElement;
import com.im.imsdk.utils.FileUtil;
import com.lihang.ShadowLayout;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CloudMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.yz.fastimage.FastImageView;

import java.util.List;

import u7.LogUtil;

public class CloudMessageHolder extends MessageNotificationHolder {

    private final TextView mTvTitle;
    private final LinearLayout mLlFiles;
    private final ShadowLayout shadowLayout;
    private final ConstraintLayout cl_view_detail;

    public CloudMessageHolder(View itemView) {
        super(itemView);
        shadowLayout = itemView.findViewById(R.id.shadowLayout);
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mLlFiles = itemView.findViewById(R.id.ll_files);
        cl_view_detail = itemView.findViewById(R.id.cl_view_detail);
    }

    /**
     * Builds the report sentence from the stats. A last-week prefix is added only when the end
     * date is within one week. The localized template is then filled with the start and end dates,
     * converted from the server timestamp pattern to month/day, and the three counts. Strings come
     * from the application context held by IMContext, so this needs no bound view.
     */
    public String getStatsDataString(CloudElement.StatsData statsData) {
        StringBuilder sb = new StringBuilder();
        if (TimeUtil.INSTANCE.isWithinOneWeek(statsData.endDate)) {
            sb.append(IMContext.getInstance().getApplicationContext().getString(com.android.steadywork.R.string.last_week));
        }
        String content = IMContext.getInstance().getApplicationContext().getString(com.android.steadywork.R.string.cloud_week_report,
                TimeUtil.INSTANCE.formatServerTimeToOther(statsData.startDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "MM/dd"),
                TimeUtil.INSTANCE.formatServerTimeToOther(statsData.endDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "MM/dd"),
                statsData.createFolderCount, statsData.uploadCount, statsData.deleteCount);
        sb.append(content);
        return sb.toString();
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_cloud;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void layoutViews(TUIMessageBean msg, final int position) {
        super.layoutViews(msg, position);
        if (msg instanceof CloudMessageBean) {
            try {
                CloudMessageBean cloudMessageBean = (CloudMessageBean) msg;
                // Holders are recycled, so rows added for a previous message must be removed
                // before new ones are appended.
                mLlFiles.removeAllViews();
                if (cloudMessageBean.cloudDriveOperationType == CloudElement.CloudDriveOperationType.WeekReport) {
                    // Visibility, typeface and colour are set in both branches because a recycled
                    // holder may last have shown the other kind of card.
                    cl_view_detail.setVisibility(View.VISIBLE);
                    mTvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    mTvTitle.setTextColor(mContext.getColor(R.color.text_color_2d2d2d));
                    setTitleWithTag(mTvTitle, msg.getExtra(), msg);
                    TextView tvReport = new TextView(mLlFiles.getContext());
                    tvReport.setTextColor(mContext.getResources().getColor(R.color.text_color_2d2d2d));
                    // Uses 16dp horizontal and 6dp top padding, converted to pixels; the bottom
                    // padding stays 0.
                    tvReport.setPadding(DensityUtil.INSTANCE.dp2px(mContext, 16), DensityUtil.INSTANCE.dp2px(mContext, 6), DensityUtil.INSTANCE.dp2px(mContext, 16), 0);
                    // A plain float size passed here is read as sp.
                    tvReport.setTextSize(14);
                    String content = getStatsDataString(cloudMessageBean.statsData);
                    tvReport.setText(content);
                    mLlFiles.addView(tvReport);
                } else {
                    cl_view_detail.setVisibility(View.GONE);
                    mTvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    mTvTitle.setTextColor(mContext.getColor(R.color.text_color_747683));
                    setTitleWithTag(mTvTitle, msg.getExtra(), msg);
                    // A null list makes this loop throw; the catch below then leaves the card with
                    // no click handler.
                    List<CloudElement.ContentMessage> contentMessages = cloudMessageBean.getContentMessages();
                    for (CloudElement.ContentMessage contentMessage : contentMessages) {
                        View view = LayoutInflater.from(mLlFiles.getContext()).inflate(R.layout.message_adapter_content_cloud_file_layout, null);
                        FastImageView iv_file_icon = view.findViewById(R.id.iv_file_icon);
                        TextView tv_file_title = view.findViewById(R.id.tv_file_title);
                        TextView tv_file_desc = view.findViewById(R.id.tv_file_desc);
                        // All folders share one fixed icon; files get an icon chosen from their
                        // name.
                        if (contentMessage.isFolder) {
                            iv_file_icon.setImageName("file_folder_icon.png");
                        } else {
                            iv_file_icon.setImageName(FileUtil.getFileTypeRes(contentMessage.name));
                        }
                        tv_file_title.setText(contentMessage.name);
                        // An empty or null creator gives a blank description instead of a label
                        // with nothing after it.
                        if (!TextUtils.isEmpty(contentMessage.creator)) {
                            tv_file_desc.setText(mLlFiles.getContext().getString(com.android.steadywork.R.string.creator) + " " + contentMessage.creator);
                        } else {
                            tv_file_desc.setText("");
                        }
                        mLlFiles.addView(view);
                    }
                }

                // This is set inside the try. If an earlier step throws, the card opens nothing.
                shadowLayout.setOnClickListener(v -> {
                    // The handler passes the clicked view, this bind's position and the message;
                    // with no item click listener set, taps do nothing.
                    if (onItemClickListener != null) {
                        onItemClickListener.onMessageClick(v, position, msg);
                    }
                });
            } catch (Exception e) {
                // Clearing the listener stops a handler from an earlier bind firing on this card;
                // only the exception message is logged under TAG.
                shadowLayout.setOnClickListener(null);
                LogUtil.e(TAG, "layoutViews:" + e.getMessage());
            }
        }
    }
}
