// Stand-in for the IM SDK (com.im.imsdk): how an approval node was handled, told by the notice
// messageId (MessageCenter.approveNodeMap).
package com.im.imsdk.message;

public class ApproveNodeMapValueBean {
    public final long messageId;
    /** 1 agreed, 2 rejected, 3 signature added, 4 forwarded. */
    public final int taged;

    public ApproveNodeMapValueBean(long messageId, int taged) {
        this.messageId = messageId;
        this.taged = taged;
    }
}
