package com.android.steadywork.viewmodel.state

import com.android.steadywork.app.App
import com.android.steadywork.app.service.ImapEmailService
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** CloudFragment's state: the mail client of the account the page signed in to. */
class CloudViewModel : BaseViewModel() {
    val emailService = ImapEmailService(App.instance)

    fun getAccountId(): Long = emailService.accountId

    override fun onCleared() {
        emailService.close()
    }
}
