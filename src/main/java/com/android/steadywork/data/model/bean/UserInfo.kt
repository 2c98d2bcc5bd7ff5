package com.android.steadywork.data.model.bean

import com.android.steadywork.data.model.bean.contact.ContactUserBean

/** The signed-in user in one company: the user's own contact card plus the mood status. */
class UserInfo : ContactUserBean() {
    /** 0 no mood set; above 0 a mood is shown. */
    var moodStatus: Int = 0
    var moodString: String? = null
    /** The mood icon's image name. */
    var moodImage: String = ""
    /** Until when the mood lasts, as shown. */
    var moodDuringTime: String? = null
    /** The user signs approvals with the saved e-signature (eSignatureUrl) without asking again. */
    var isContinueUseESignature: Boolean = false
    var eSignatureUrl: String? = null
}
