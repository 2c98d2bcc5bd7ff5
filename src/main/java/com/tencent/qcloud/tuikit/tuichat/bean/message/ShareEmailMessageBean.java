package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

/**
 * A shared email of a company (tenantId, tenantName): its subject, sender, the receivers' and CC
 * addresses (each "<address>_<tenantId>") and its body (HTML or text).
 */
public class ShareEmailMessageBean extends TUIMessageBean {
    private String title;
    private String senderName;
    private String emailSender;
    private int tenantId;
    private String tenantName;
    private List<String> emailReceiverAddress = new ArrayList<>();
    private List<String> emailCCAddress = new ArrayList<>();
    private String content;

    public String getTitle() {
        return title;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getEmailSender() {
        return emailSender;
    }

    public int getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public List<String> getEmailReceiverAddress() {
        return emailReceiverAddress;
    }

    public List<String> getEmailCCAddress() {
        return emailCCAddress;
    }

    /** The body as plain text, for the card's preview; "" when there is none. */
    public String showContent() {
        return content == null ? "" : Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
