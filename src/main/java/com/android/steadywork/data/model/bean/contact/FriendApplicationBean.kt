package com.android.steadywork.data.model.bean.contact

/** An application to become the user's friend: the applicant, what they wrote, and its state. */
class FriendApplicationBean : ContactUserBean() {
    var message: String = ""
    /** 0 waiting for an answer; otherwise handled. */
    var status: Int = 0
}
