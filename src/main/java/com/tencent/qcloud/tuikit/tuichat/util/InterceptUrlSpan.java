/*
 * A clickable link span that routes a tapped url by its text. Meeting links open the meeting
 * details, urls containing shareKey open WebCloudActivity, and all other urls open WebH5Activity;
 * both web screens receive ChatPresenter.chatTenantId. updateDrawState keeps the link underlined.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.steadywork.R;
import com.android.steadywork.app.App;
import com.android.steadywork.app.util.AppUtil;
import com.android.steadywork.data.model.bean.bus.MeetingDetailBus;
import com.android.steadywork.ui.activity.ContainerActivity;
import com.android.steadywork.ui.activity.h5.WebCloudActivity;
import com.android.steadywork.ui.activity.h5.WebH5Activity;
import com.android.steadywork.ui.fragment.calendar.MeetingDetailFragment;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;

import org.greenrobot.eventbus.EventBus;

public class InterceptUrlSpan extends ClickableSpan {

    private final String url;

    public InterceptUrlSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick( View widget) {
        try{
            // The checks run in order, so a url containing both markers is treated as a meeting
            // link.
            if(url.contains("steady-work-meeting")){
                // The meeting number is the last slash-separated segment. split drops trailing
                // empty strings, so a url ending in /123/ still yields 123, and a url without
                // slashes yields the whole url.
                String[] split = url.split("/");
                String meetingNumber = split[split.length-1];

                Bundle bundle = new Bundle();
                bundle.putString("meetingNum",meetingNumber);
                // On pads the detail is requested over EventBus with the MeetingDetailFragment
                // destination id. On other devices a ContainerActivity hosting
                // MeetingDetailFragment is opened.
                if (AppUtil.INSTANCE.isPad(App.instance)) {
                    EventBus.getDefault().post(new MeetingDetailBus(R.id.MeetingDetailFragment,bundle));
                }else {
                    ContainerActivity.openActivity(widget.getContext(), MeetingDetailFragment.class,bundle);
                }
            }else if(url.contains("shareKey")){
                WebCloudActivity.Companion.openActivity(widget.getContext(), ChatPresenter.chatTenantId,url,"");
            }else{
                WebH5Activity.Companion.openActivity(widget.getContext(), ChatPresenter.chatTenantId, url, true);
            }
        }catch (Exception e){
            // Any failure, including a null url, is only printed, and the tap then does nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
    }
}
