// Stand-in for the IM SDK (com.im.imsdk): the view of a Message handed to the app.
package com.im.imsdk.v1;

import com.im.imsdk.mapping.TenantImUserIdMapping;
import com.im.imsdk.message.Message;
import java.io.Serializable;

public class V2TIMMessage implements Serializable {
    private Message message;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /** Sent by one of the signed-in user's IM ids. */
    public boolean isSelf() {
        return message.getSender() != null && TenantImUserIdMapping.tenantIdImUserIdMap.containsValue(message.getSender());
    }
}
