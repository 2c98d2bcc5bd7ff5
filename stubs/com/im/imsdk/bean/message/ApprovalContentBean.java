// Stand-in for the IM SDK (com.im.imsdk): an approval's content, key/value rows.
package com.im.imsdk.bean.message;

public class ApprovalContentBean {
    public static class ApprovalDataBean {
        public String key;
        public String value;
    }
}
