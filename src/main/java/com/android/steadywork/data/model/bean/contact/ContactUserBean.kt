package com.android.steadywork.data.model.bean.contact

/** A contact (a user in one company), keyed by imUserId and tenantId. */
open class ContactUserBean {
    var imUserId: String = ""
    var tenantId: Int = 0
    /** The company of the signed-in user this contact was loaded for. */
    var myTenantId: Int = 0
    var nickName: String = ""
    var avatar: String = ""
    var postName: String? = null
    /** WorkStatusEnum type. */
    var workStatus: Int = 0
    var isNoDisturb: Boolean = false
    /** The account id across companies. */
    var steadyWorkId: String? = null
    var steadyWorkUserId: String = ""
    var email: String? = null
    /** The role in the company: a UserType type. */
    var userType: Int = 0
}
