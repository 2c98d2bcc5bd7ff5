// Stand-in for the IM SDK (com.im.imsdk): a system message pushed by the IM server (group/meeting
// call signals, system notifications). Gson fills the fields from the server's event data;
// the SDK sets myTenantId from the IM user id the event was addressed to.
package com.im.imsdk.bean.message;

import java.util.List;

public class SystemMessageBean {
    public int myTenantId;
    public long timeStamp;
    public String groupId;
    public String fromId;
    public int noticeType;
    public String messageContent;
    public int messageType;
    public String content;
    public ExtendValueBean extendValue;
    public List<UserInfoBean> userInfos;
    /** The messages a deletion notice deletes. */
    public List<Long> messageIds;

    public static class ExtendValueBean {
        public String operatorNickName;
    }

    public static class UserInfoBean {
        public String userId;
    }
}
