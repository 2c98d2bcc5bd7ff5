// Stand-in for the IM SDK (com.im.imsdk): one call that the IM server holds for the user
// (answer of BaseManager.getUserCallStatus). The SDK sets myTenantId from receiverId.
package com.im.imsdk.bean.resp;

import java.util.List;

public class UserCallStatusBean {
    public String channelName;
    public int channelType;
    public long callTime;
    public String userId;
    public String externalUserId;
    public String receiverId;
    public List<String> receiverIdList;
    public int myTenantId;

    public enum ChannelType {
        SINGLE_VOICE(1), SINGLE_VIDEO(2), GROUP_VOICE(3), GROUP_VIDEO(4);

        public final int type;

        ChannelType(int type) {
            this.type = type;
        }
    }
}
