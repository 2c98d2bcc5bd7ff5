package com.tencent.qcloud.tuikit.tuichat.util;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.page.ForwardFragment;

import java.util.List;

/** Helpers of the chat module for the app's pages. */
public class TUIChatUtils {

    /**
     * Asks for the chat of company tenantId to forward messages to (ForwardFragment): through
     * navController's action actionId where the page is one of a navigation, else over activity.
     * The chat picked comes back as a ForwardEvent of source, on which the asking page sends the
     * messages; what is sent (messages, isMerge, forwardMode, mergeTitle, chatInfo, extras) is its
     * own, so the picker reads none of it.
     */
    public static void toForward(Activity activity, int tenantId, List<TUIMessageBean> messages, boolean isMerge,
                                 int forwardMode, String mergeTitle, int source, Object chatInfo, Bundle extras,
                                 int actionId, NavController navController) {
        Bundle args = new Bundle();
        args.putInt("tenantId", tenantId);
        args.putInt("source", source);
        if (navController != null) {
            navController.navigate(actionId, args);
            return;
        }
        ForwardFragment picker = new ForwardFragment();
        picker.setArguments(args);
        picker.show(((FragmentActivity) activity).getSupportFragmentManager(), "forward");
    }
}
