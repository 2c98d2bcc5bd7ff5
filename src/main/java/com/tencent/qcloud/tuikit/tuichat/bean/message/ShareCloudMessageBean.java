/*
 * Keeps the cloud items of one share message in a single list.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.im.imsdk.message.ShareCloudElement;

import java.util.ArrayList;
import java.util.List;

/** Files and folders shared from the cloud drive. */
public class ShareCloudMessageBean extends TUIMessageBean {
    /**
     * Begins empty, not null; getShareList hands back this same list, not a copy, so a caller's
     * edits change the bean.
     */
    private List<ShareCloudElement.ShareCloudBean> shareList = new ArrayList<>();

    public List<ShareCloudElement.ShareCloudBean> getShareList() {
        return shareList;
    }
}
