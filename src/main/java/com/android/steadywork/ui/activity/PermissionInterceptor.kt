package com.android.steadywork.ui.activity

import android.app.Activity
import com.android.steadywork.R
import com.android.steadywork.app.util.ToastUtil
import com.hjq.permissions.OnPermissionInterceptor

/**
 * The app's hook into XXPermissions requests: tells the user which permissions were denied.
 */
class PermissionInterceptor : OnPermissionInterceptor {

    override fun onDenied(activity: Activity, deniedPermissions: List<String>) {
        ToastUtil.showToast(
            activity.getString(
                R.string.permission_denied,
                deniedPermissions.joinToString { it.substringAfterLast('.') }
            )
        )
    }
}
