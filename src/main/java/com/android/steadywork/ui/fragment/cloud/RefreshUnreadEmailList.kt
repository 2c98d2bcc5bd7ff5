/*
 * Calls refreshEmailList and then unRefreshEmailList. If the first throws, the second is skipped
 * and the exception is caught here.
 */
package com.android.steadywork.ui.fragment.cloud

import u7.d as Log

/**
 * 定时刷新邮件列表
 */
private suspend fun CloudFragment.refreshUnreadEmailList() {
    try {
        refreshEmailList()
        unRefreshEmailList()
        Log.a(TAG, "定时刷新未读邮件列表完成")
    } catch (e: Exception) {
        Log.b(TAG, "定时刷新未读邮件列表失败: ${e.message}")
    }
}
