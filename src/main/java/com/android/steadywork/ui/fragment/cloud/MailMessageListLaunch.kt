package com.android.steadywork.ui.fragment.cloud

/**
 * 启动获取邮件消息（封装实现）
 *
 * @param callbackName JS回调名称
 * @param params 请求参数
 */
internal suspend fun CloudFragment.launchMailMessageList(
    callbackName: String,
    params: String?
) {
    // 调用实际的获取邮件消息方法
    getMailMessageList(callbackName, params)
}
