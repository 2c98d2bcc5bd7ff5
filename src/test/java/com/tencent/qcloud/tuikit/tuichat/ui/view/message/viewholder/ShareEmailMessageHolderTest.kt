/*
 * Binds type-52 mail share cards and checks when the mail body shows for the reading user alice of
 * tenant 101, whose email is put in userInfoMap.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.view.View
import com.android.steadywork.app.appViewModel
import com.android.steadywork.data.model.bean.UserInfo
import com.tencent.qcloud.tuikit.tuichat.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareEmailMessageHolderTest {
    private fun card(chatTenantId: Int = 101, vararg fields: Pair<String, Any>): MessageBaseHolder {
        appViewModel.userInfoMap.value = mutableMapOf(101 to UserInfo().apply { tenantId = 101; email = "alice@steady.example" })
        val mail = arrayOf("title" to "Figures", "senderName" to "Bob Lim", "emailSender" to "bob@harbour.example",
            "tenantId" to 102, "tenantName" to "Harbour", "content" to "<b>Numbers</b> attached")
        // mapOf keeps the last value for a repeated key, so fields placed after mail override it,
        // as the emailSender case does.
        return bindMessage(52, json(*mail, *fields), chatTenantId = chatTenantId)
    }

    private fun MessageBaseHolder.body() = text(R.id.tv_content).run { if (visibility == View.VISIBLE) text.toString() else null }

    @Test
    fun onlyARecipientTheSenderOrTheMailsCompanySeesTheBody() {
        // Addresses are expected as email + '_' + tenant: alice listed with the mail's tenant 102
        // sees the body, and listed with 101 she does not. The '<b>' tags are expected to be
        // stripped.
        assertEquals("Numbers attached", card(fields = arrayOf("emailReceiverAddress" to listOf("alice@steady.example_102"))).body())
        assertEquals("Numbers attached", card(fields = arrayOf("emailCCAddress" to listOf("alice@steady.example_102"))).body())
        assertEquals("Numbers attached", card(fields = arrayOf("emailSender" to "alice@steady.example")).body())
        assertEquals("Numbers attached", card(chatTenantId = 102).body())
        val outsider = card(fields = arrayOf("emailReceiverAddress" to listOf("alice@steady.example_101")))
        assertEquals(null, outsider.body())
        // Even with the body hidden, the sender line is expected as the sender's name followed by
        // '@' and tenantName.
        assertEquals("From Bob Lim@Harbour", outsider.text(R.id.tv_user).text.toString())
    }
}
