/*
 * Handles the result of an IMAP folder fetch by turning each special folder into an
 * EmailFolderBean and appending it to the caller's shared list. The latch held in the Ref is
 * counted down on both failure and success, so a thread waiting on it resumes either way. It
 * should read emailFolderList only after that wait.
 */
package com.android.steadywork.ui.fragment.cloud

import com.android.steadywork.data.model.bean.email.EmailFolderBean
import com.android.steadywork.data.model.bean.email.IMAPFolderFlag
import com.libmailcore.IMAPFetchFoldersOperation
import com.libmailcore.MailException
import com.libmailcore.OperationCallback
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import u7.LogUtil

class SyncEmailFolderCallback(
    private val operation: IMAPFetchFoldersOperation,
    private val countDownLatch: Ref.ObjectRef<CountDownLatch>,
    private val fragment: CloudFragment,
    private val emailFolderList: MutableList<EmailFolderBean>
) : OperationCallback {

    override fun failed(error: MailException) {
        LogUtil.d(fragment.TAG, "failed: syncEmailFolder  " + error.message)
        error.printStackTrace()
        countDownLatch.element.countDown()
    }

    override fun succeeded() {
        val folders = operation.folders()

        for (folder in folders) {
            val path = folder.path()
            val flags = folder.flags()
            val boxType = IMAPFolderFlag.getSpecialBoxType(path, flags)

            // 只保留特殊邮箱类型 1..6
            if (boxType >= 1 && boxType < 7) {
                LogUtil.d(fragment.TAG, "syncEmailFolder: path  " + folder.path())

                val emailFolderBean = EmailFolderBean()
                // The account id is read from the fragment's view model when the callback runs,
                // not when the fetch started.
                emailFolderBean.accountId = fragment.mViewModel.getAccountId()
                emailFolderBean.path = folder.path()
                emailFolderBean.boxType = boxType
                emailFolderBean.name = folder.path()
                emailFolderList.add(emailFolderBean)
            }
        }

        // The latch is counted down once after the loop rather than once per folder, so a latch
        // created with count 1 is released by a single fetch.
        countDownLatch.element.countDown()
    }
}
