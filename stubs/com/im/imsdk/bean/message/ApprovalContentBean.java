// Stand-in for the IM SDK (com.im.imsdk): an approval's content, key/value rows; for a request also
// whether the approver must give an opinion (examineChecked) or sign (isSigning).
package com.im.imsdk.bean.message;

import java.util.List;

public class ApprovalContentBean {
    public List<ApprovalDataBean> datas;
    public boolean examineChecked;
    public boolean isSigning;

    public static class ApprovalDataBean {
        public String key;
        public String value;
    }
}
