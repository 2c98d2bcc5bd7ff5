/*
 * Activity helpers that open the login, main, chat and browser screens, sign in to the IM server,
 * show toasts and build MaterialDialog dialogs. Several of them replace the current screen by
 * starting the next one and then finishing this one. The update dialog turns off auto-dismiss, so
 * each button decides whether the dialog closes; a forced update leaves it on screen.
 */
package com.android.steadywork.app.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.ui.activity.ChatActivity
import com.android.steadywork.ui.activity.MainActivity
import com.android.steadywork.ui.activity.login.LoginActivity
import com.im.imsdk.manger.BaseManager
import com.im.imsdk.v1.V2TIMCallback
import me.hgj.jetpackmvvm.network.AppException

/** Opens the login page in place of this screen. */
fun jumpLogin(activity: Activity) {
    activity.startActivity(Intent(activity, LoginActivity::class.java))
    // Finishing after starting makes login replace this screen rather than sit on top of it.
    activity.finish()
}

/**
 * Signs in to the IM server with the stored token; with [toMain] MainActivity then opens in place
 * of this screen. [callback] hears whether the sign-in worked.
 */
fun Activity.loginIMToMain(toMain: Boolean = false, callback: ((Boolean) -> Unit)? = null) {
    // When no token is stored, an empty string is passed; the IM SDK decides what happens then.
    BaseManager.getInstance().login(CacheUtil.getToken() ?: "", object : V2TIMCallback {
        override fun onSuccess() {
            // The isFinishing check keeps a screen that is already closing from opening
            // MainActivity.
            if (toMain && !isFinishing) {
                startActivity(Intent(this@loginIMToMain, MainActivity::class.java))
                finish()
            }
            // The callback runs after any navigation, and also when toMain is false.
            callback?.invoke(true)
        }

        override fun onError(code: Int, desc: String?) {
            // The error code and description are dropped; the callback only gets false.
            callback?.invoke(false)
        }
    })
}

fun showToast(context: Context, error: AppException) {
    Toast.makeText(context, error.errorMsg, Toast.LENGTH_SHORT).show()
}

fun Activity.showToast(error: AppException) = showToast(this, error)

fun Context.isPadDevice(): Boolean = App.instance.isPadDevice()

fun Activity.openBrowser(url: String) {
    // The chooser lets the user pick which app opens the link; its title is empty.
    startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(url)), ""))
}

/** The privacy agreement: agreeing runs [onAgree], refusing closes the app's screen. */
fun showPrivacyAgreementDialog(activity: Activity, onAgree: () -> Unit): MaterialDialog =
    MaterialDialog(activity).show {
        title(R.string.privacy_agreement_title)
        message(R.string.privacy_agreement_content)
        // The dialog can't be closed with back or an outside tap, so the user must agree or
        // refuse.
        cancelable(false)
        positiveButton(R.string.agree) { onAgree() }
        negativeButton(R.string.disagree) { activity.finish() }
    }

/**
 * A newer app version: [download] fetches it. With isUpdate 2 the update can't be skipped; with 1
 * the user may ignore it, which runs [ignore].
 */
fun showAppUpdateDialog(
    activity: Activity,
    title: String,
    content: String?,
    isUpdate: Int,
    download: () -> Unit,
    ignore: () -> Unit
): MaterialDialog = MaterialDialog(activity).show {
    title(text = title.ifEmpty { activity.getString(R.string.app_update_title) })
    message(text = content ?: "")
    cancelable(false)
    // Buttons no longer close the dialog on their own; each callback dismisses it as needed.
    noAutoDismiss()
    positiveButton(R.string.app_update_download) {
        // With isUpdate 1 the dialog closes and then the download starts; with 2 it stays open
        // during the download, so the user can't continue.
        if (isUpdate != 2) it.dismiss()
        download()
    }
    // A forced update (2) gets no ignore button.
    if (isUpdate != 2) {
        negativeButton(R.string.app_update_ignore) {
            it.dismiss()
            ignore()
        }
    }
}

fun Activity.showCommonAlertDialog(
    title: String,
    content: String,
    rightClick: () -> Unit = {},
    leftClick: () -> Unit = {},
    colorId: Int = R.color.text_color_327edc
): MaterialDialog = MaterialDialog(this).show {
    title(text = title)
    message(text = content)
    positiveButton(android.R.string.ok) { rightClick() }
    negativeButton(android.R.string.cancel) { leftClick() }
    // Only the positive button takes colorId; the negative button keeps its default color.
    getActionButton(WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(this@showCommonAlertDialog, colorId))
}

/** Opens a group's chat. */
fun Activity.startChatActivity(groupId: String, groupType: Int, tenantId: Int, groupName: String, isNoDisturb: Boolean = false) {
    // The group's details travel as intent extras under these keys.
    startActivity(
        Intent(this, ChatActivity::class.java)
            .putExtra("groupId", groupId)
            .putExtra("groupType", groupType)
            .putExtra("tenantId", tenantId)
            .putExtra("groupName", groupName)
            .putExtra("isNoDisturb", isNoDisturb)
    )
}
