package com.android.steadywork.data.model.bean.resp

class LoginResp {
    /** Empty when the sign-in was refused. */
    var token: String = ""
    /** The company signed into; 0 when none is chosen yet. */
    var tenantId: Int = 0
}
