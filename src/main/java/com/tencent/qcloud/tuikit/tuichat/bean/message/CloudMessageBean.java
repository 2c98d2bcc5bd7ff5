package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.im.imsdk.message.CloudElement;

import java.util.ArrayList;
import java.util.List;

/** A cloud drive notice: the operation and its files and folders, or a week report's figures. */
public class CloudMessageBean extends TUIMessageBean {
    public CloudElement.CloudDriveOperationType cloudDriveOperationType;
    public CloudElement.StatsData statsData;
    private List<CloudElement.ContentMessage> contentMessages = new ArrayList<>();

    public List<CloudElement.ContentMessage> getContentMessages() {
        return contentMessages;
    }
}
