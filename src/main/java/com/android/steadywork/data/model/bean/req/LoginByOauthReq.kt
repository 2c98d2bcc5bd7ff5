package com.android.steadywork.data.model.bean.req

/** Sign-in handed over by the authorising app: its open id and the phone it holds. */
class LoginByOauthReq(
    var oauthId: String,
    var phone: String,
    var areaCode: String,
    /** LoginType type. */
    var loginType: Int,
    /** RegisterChannelType type. */
    var registerChannel: Int
)
