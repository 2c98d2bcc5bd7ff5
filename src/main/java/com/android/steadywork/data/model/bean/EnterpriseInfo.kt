package com.android.steadywork.data.model.bean

/** A company (tenant) the user belongs to. */
class EnterpriseInfo {
    var tenantId: Int = 0
    var name: String = ""
    /** Logo path under the avatar base URL; "default_avatar.png" or empty when the company has none. */
    var logoUrl: String? = null
    /** When the company was created (ms); the company list shows the newest first. */
    var createTime: Long = 0
    /** The user info fields this company shows its members (UserInfoDisplayEnum values). */
    var internallyUserBaseInfoDisplayKeys: List<String>? = null
}
