// Stand-in for the IM SDK (com.im.imsdk): a one-to-one call signal pushed by the IM server.
// customContent is the raw JSON of the call; the SDK parses it into customContentBean.
package com.im.imsdk.bean.message;

public class TelephoneMessage {
    public String fromId;
    public String receiver;
    public String groupId;
    public long timestamp;
    public String customContent;
    public CustomContentBean customContentBean;

    /** The parsed customContent: signal type (0 call, 1 cancel, 2 answered, 3, 104 …) and call data. */
    public static class CustomContentBean {
        public int type;
        public int channelType;
        public String businessID;
        public String friendUserId;
    }
}
