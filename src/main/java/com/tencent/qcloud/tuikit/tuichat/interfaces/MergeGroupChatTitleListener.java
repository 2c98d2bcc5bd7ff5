/*
 * Declares the contract for a chat title bar: setters for title, second title, status and icons;
 * accessors that must return the bar's icon, text and group views; and callbacks for icon clicks,
 * a bottom button, text double-clicks, unread counts, style switching and a big-text preview. Only
 * the method shapes are fixed here, and implementers decide what each one does.
 */
package com.tencent.qcloud.tuikit.tuichat.interfaces;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.yz.fastimage.FastImageView;

public interface MergeGroupChatTitleListener {

    /**
     * 设置标题的内容
     */
    void setTitle(@Nullable String title, @NonNull ITitleBarLayout.Position position);

    /**
     * 设置二级标题的内容
     */
    void setCenterTitle2(@Nullable String title);

    /**
     * 设置标题右边的图标，默认不显示
     */

    void setRightIconVisible(int mode);

    /**
     * 是否显示右边第二个的图标，默认不显示
     */
    boolean setRightIcon2Visible(boolean onTap);

    /**
     * Every accessor marked NonNull must return a real view, because callers may use the result
     * without a null check.
     */
    @NonNull
    FastImageView getLeftIcon();

    @NonNull
    TextView getRightText();

    /**
     * 返回头部view getLeftGroupView
     */
    @NonNull
    LinearLayout getLeftGroupView();


    /**
     * 设置头部分类
     */
    void getLeftGroupViewClick();

    @NonNull
    LinearLayout getRightGroupView();

    @NonNull
    FastImageView getRightIcon2();

    /**
     * The boolean result's meaning is left to each implementation; no caller logic for it is
     * declared here.
     */
    boolean rightIconClick();

    boolean rightIcon2Click();

    /**
     * 底部按钮触发
     */
    void onBottomButtonH5Click(int type, @NonNull String content, @NonNull String imUrl, boolean fullTitle2);

    void setMiddleIcon(@Nullable String url);

    @NonNull
    CharSequence getLeftTitle();

    /**
     * The count is a long, so implementers should not assume it fits an int.
     */
    void onUnreadCountListener(long unreadCount);

    void onSwitchTitleBarStyle();

    /**
     * 双击事件
     */
    void onTextHolderDoubleClick(@NonNull TextView textView, @NonNull TUIMessageBean tuiMessageBean);

    /**
     * The flag decides whether the progress indicator is shown.
     */
    void isVisibleProgress(boolean isShow);

    /**
     * 设置头部状态
     */
    void setStatus(@Nullable String status, @Nullable String statusContent, @Nullable String onlineTime);

    void showPreviewBigTextRightText();

    void onPreviewBigTextCancel();

    @NonNull
    View getPreviewBigTextLeftIcon();
}
