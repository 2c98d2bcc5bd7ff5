package com.android.steadywork.data.model.bean.email

/** A mail account's server settings, as the cloud page hands them in with its sign-in call. */
class EmailConfig {
    var accountId: Long = 0
    var imapHost: String = ""
    var imapPort: Int = 993
    /** IMAP over TLS; else a plain connection. */
    var imapSsl: Boolean = true
}
