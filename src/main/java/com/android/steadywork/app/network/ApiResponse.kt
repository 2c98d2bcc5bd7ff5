package com.android.steadywork.app.network

import me.hgj.jetpackmvvm.network.BaseResponse

/**
 * The envelope of every backend answer: code 0 is success, any other code comes with the
 * server's message.
 */
data class ApiResponse<T>(val code: Int, val msg: String?, val data: T) : BaseResponse<T>() {

    override fun isSucces() = code == 0

    override fun getResponseCode() = code

    override fun getResponseData() = data

    override fun getResponseMsg() = msg ?: ""
}
