/*
 * Shows a countdown or a lock icon for a self-destructing message and raises expiry events when
 * the countdown ends. setMessage derives remainingSeconds from the message's end time and the
 * server clock, or from its selfDestruct value when no end time is set, and starts the one-second
 * tick only in the first case. The tick runs on the main looper, decrements remainingSeconds,
 * redraws, and reposts itself; once it finds zero it notifies TUICore and posts a
 * MessageDeleteEvent on EventBus. Attaching and detaching restart and stop the tick, with
 * isTimerRunning recording whether it should run.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.im.imsdk.manger.BaseManager;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.DateTimeUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.bus.MessageDeleteEvent;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.yz.fastimage.FastImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.HashMap;

public class MessageSelfDestructTimerView extends FrameLayout {
    private final String TAG = "MessageSelfDestructTimerView";
    private FastImageView viewLock;
    private TextView tvTimer;

    /**
     * Whole seconds left; the tick reads and decrements it, and setMessage resets it.
     */
    private long remainingSeconds = 0;
    /**
     * Bound to the main looper, so every tick and view update runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * onAttachedToWindow restarts the tick only while this is false; stop clears it, so a view
     * that is detached and then reattached resumes counting.
     */
    private boolean isTimerRunning = false;
    private Runnable timerRunnable;
    private TUIMessageBean messageBean;

    public MessageSelfDestructTimerView(Context context) {
        super(context);
        init(context);
    }

    public MessageSelfDestructTimerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageSelfDestructTimerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_message_self_destruct_timer, this, true);
        viewLock = findViewById(R.id.view_lock);
        tvTimer = findViewById(R.id.tv_timer);

        // 倒计时的 Runnable
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: with 5 seconds left, the ticks show 4, 3, 2, 1, 0; the sixth tick finds
                // 0 and fires expiry, six seconds after the countdown started.
                if (remainingSeconds > 0) {
                    remainingSeconds--;
                    updateTimeText();
                    // 继续执行下一次倒计时
                    handler.postDelayed(this, 1000);
                } else {
                    // The runnable is not reposted on this branch, so the countdown ends here
                    // until start or setMessage posts it again.
                    handler.removeCallbacksAndMessages(this);
                    // 发送消息到期事件
                    if (messageBean != null) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("groupId", messageBean.getGroupId());
                        map.put("im_user_id", messageBean.getReceiver());
                        // Long.parseLong throws NumberFormatException if the message id is not
                        // numeric, and that would abort the expiry notification on the main
                        // thread.
                        map.put("message_id", Long.parseLong(messageBean.getId()));
                        TUICore.notifyEvent(
                                "event_key_message_self_destruct",
                                "event_sub_key_message_self_destruct_end",
                                map
                        );
                        // Both TUICore listeners and EventBus subscribers are told of the expiry,
                        // the latter with a one-element id list.
                        EventBus.getDefault().post(new MessageDeleteEvent(messageBean.getGroupId(), messageBean.getReceiver(), Collections.singletonList(messageBean.getId())));
                    }
                }
            }
        };
    }

    /**
     * 更新时间文本显示。
     * 当消息是自己发送的或尚未设置结束时间时，显示锁头图标。
     * 否则，显示格式化的剩余秒数。
     */
    private void updateTimeText() {
        if (messageBean == null) {
            return;
        }
        // An end time of 0 means the countdown has not begun, so messages in that state also show
        // the lock.
        if (!messageBean.isSelf() && messageBean.getEndTime() != 0) {
            // 不是自己发送的且已有结束时间，显示剩余时间
            viewLock.setVisibility(GONE);
            tvTimer.setVisibility(VISIBLE);
            tvTimer.setText(DateTimeUtil.formatMessageSelfDestruct(remainingSeconds, true));
        } else {
            // 否则，显示锁头图标
            viewLock.setVisibility(VISIBLE);
            tvTimer.setVisibility(GONE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 检查是否需要开始倒计时
        if (messageBean != null && messageBean.getSelfDestruct() > 0 && messageBean.getEndTime() > 0 && !isTimerRunning) {
            // setMessage has already set isTimerRunning for a message with an end time, so this
            // restart fires only after stop cleared the flag, for example on reattach.
            start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop(); // 防止内存泄漏
    }

    /**
     * Only the pending tick is removed; isTimerRunning keeps its value, so reattaching does not
     * resume a paused timer, but start() does.
     */
    public void pause() {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * 设置要显示的消息。
     * 此方法处理不同的倒计时场景：
     * - 设置了 `endTime`（从固定的过期时间开始倒计时）。
     * - 仅设置 `selfDestruct`（不开始倒计时，只显示初始剩余时间）。
     *
     * @param message 与阅后即焚计时器关联的消息
     */
    public void setMessage(TUIMessageBean message) {
        this.messageBean = message;

        if (message != null) {
            if (message.getEndTime() > 0) {
                // 如果有 endTime，使用它来计算剩余时间
                isTimerRunning = true;
                // Server time in milliseconds, matching the end time, so the remaining count
                // follows the server clock rather than the device clock.
                long currentTime = BaseManager.getInstance().getServerTime();
                long destructTime = message.getEndTime();

                // 根据 endTime 计算剩余时间
                remainingSeconds = Math.max(0, (destructTime - currentTime) / 1000 + 1); // 按秒取整后加一
                // Example: 4500 ms left gives 4500 / 1000 + 1 = 5 seconds; 2500 ms past the end
                // gives -2 + 1 = -1, clamped to 0.
                updateTimeText(); // 初始更新时间显示

                // 开始倒计时
                handler.removeCallbacks(timerRunnable); // 移除已有的 Runnable
                // The tick is posted even when remainingSeconds is 0, so an already expired
                // message fires its expiry events about one second later.
                handler.postDelayed(timerRunnable, 1000); // 启动新的 Runnable
            } else {
                // 如果没有 endTime，设置倒计时的初始剩余时间为 selfDestruct
                isTimerRunning = false; // 暂停倒计时，因为尚未设置 endTime
                // Without an end time no tick is posted, so this value is only displayed.
                remainingSeconds = message.getSelfDestruct(); // 以秒为单位设置剩余时间
                updateTimeText(); // 更新时间显示
            }
        } else {
            isTimerRunning = false;
            handler.removeCallbacks(timerRunnable); // 确保移除 Runnable
        }
    }


    /**
     * 开始或恢复倒计时。
     * 剩余时间大于 0 时，重新启动 Runnable。
     */
    public void start() {
        // A zero count makes start a no-op and leaves isTimerRunning unchanged.
        if (remainingSeconds <= 0) return;
        isTimerRunning = true;
        handler.removeCallbacks(timerRunnable); // 移除之前的 Runnable，防止重复执行
        handler.postDelayed(timerRunnable, 1000); // 启动新的 Runnable
    }

    /**
     * 停止倒计时并移除所有回调。
     * 通常在视图从窗口分离时调用，以防止内存泄漏。
     */
    public void stop() {
        isTimerRunning = false;
        handler.removeCallbacks(timerRunnable);
    }

}
