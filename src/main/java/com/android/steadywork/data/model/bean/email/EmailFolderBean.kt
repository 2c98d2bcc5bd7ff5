package com.android.steadywork.data.model.bean.email

/** A special folder of a mail account; boxType as IMAPFolderFlag.getSpecialBoxType tells it. */
class EmailFolderBean {
    var accountId: Long = 0
    var path: String = ""
    var boxType: Int = 0
    var name: String = ""
}
