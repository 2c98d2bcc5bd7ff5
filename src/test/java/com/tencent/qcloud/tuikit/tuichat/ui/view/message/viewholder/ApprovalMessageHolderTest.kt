/*
 * Binds type-60 request cards and checks which of the alert, detail and two handling sections
 * show, and what the button says, as the shared MessageCenter maps approveOverMap and
 * approveNodeMap change. Each assertion binds a fresh card, so the order of the map writes drives
 * the expected state. Two more cases check the click of a rebound card and the company tag a
 * type-65 title gets.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.view.View
import com.im.imsdk.message.ApproveNodeMapValueBean
import com.im.imsdk.message.MessageCenter
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApprovalMessageHolderTest {
    @After
    fun tearDown() {
        // MessageCenter's maps are object-level state that outlives a test, so they are emptied
        // after each one to keep the entries for flow 7 from reaching the next test.
        MessageCenter.approveNodeMap.clear()
        MessageCenter.approveOverMap.clear()
    }

    /** The request card of flow 7 at node n (message id 1): the visible ones of alert, detail, handle, buttons, and texts. */
    private fun request(examineChecked: Boolean = false): Pair<List<Int>, String> {
        val content = json("title" to "Leave", "recordId" to "7", "nodeId" to "n",
            "content" to json("datas" to listOf(mapOf("key" to "Days", "value" to "2")), "examineChecked" to examineChecked))
        val card = bindMessage(60, content, sender = "app-approval")
        val shown = listOf(R.id.tv_alert, R.id.cl_detail, R.id.cl_handle_1, R.id.cl_handle_2)
            .filter { card.itemView.findViewById<View>(it).visibility == View.VISIBLE }
        // The alert text is joined with '|' only when the alert shows, so a result such as 'An
        // opinion is required|Handle' keeps both texts apart, and a hidden alert leaves just the
        // button text.
        val label = if (R.id.tv_alert in shown) card.text(R.id.tv_alert).text.toString() + "|" else ""
        return shown to label + card.text(R.id.btn_approval_handle).text
    }

    @Test
    fun aRequestShowsItsNodesFirstHandlingSinceTheCardElseTheFlowsEndElseItsActions() {
        assertEquals(listOf(R.id.cl_handle_2), request().first)
        assertEquals(listOf(R.id.tv_alert, R.id.cl_handle_1) to "An opinion is required|Handle", request(examineChecked = true))
        MessageCenter.approveOverMap["7"] = 2
        assertEquals(listOf(R.id.cl_detail), request().first)
        MessageCenter.approveOverMap["7"] = 1
        assertEquals(listOf(R.id.cl_handle_1) to "Revoked", request())
        // The three puts use key '7_n', which joins recordId 7 and nodeId n. The final expectation
        // of 'Agreed', while approveOverMap still holds 1 for '7', shows that the node entry wins
        // over the flow entry.
        MessageCenter.putApproveNode("7_n", ApproveNodeMapValueBean(0, 4))
        MessageCenter.putApproveNode("7_n", ApproveNodeMapValueBean(9, 2))
        MessageCenter.putApproveNode("7_n", ApproveNodeMapValueBean(5, 1))
        assertEquals(listOf(R.id.cl_handle_1) to "Agreed", request())
    }

    @Test
    fun aReusedCardOfAHandledNodeOpensNoEarlierRequest() {
        val content = json("title" to "Leave", "recordId" to "7", "nodeId" to "n",
            "content" to json("datas" to listOf(mapOf("key" to "Days", "value" to "2")), "examineChecked" to true))
        val card = bindMessage(60, content, sender = "app-approval")
        val opened = mutableListOf<Int>()
        card.onItemClickListener = object : OnItemClickListener {
            override fun onMessageClick(view: View, position: Int, messageBean: TUIMessageBean) {
                opened += position
            }

            override fun onMessageLongClick(view: View, position: Int, messageBean: TUIMessageBean) {}

            override fun onTelephoneMessageClick(view: View, position: Int, messageBean: TUIMessageBean) {}
        }
        // The node is marked as handled after the listener is set and before the same holder is
        // rebound at position 1, so an empty list shows that the button reaches onMessageClick for
        // neither binding.
        MessageCenter.putApproveNode("7_n", ApproveNodeMapValueBean(5, 1))
        bindMessage(60, content, sender = "app-approval", into = card, position = 1)
        card.itemView.findViewById<View>(R.id.btn_approval_handle).performClick()
        assertEquals(emptyList<Int>(), opened)
    }

    @Test
    fun inAChatOfTenantZeroWithTwoCompaniesATitleIsTaggedWithTheReceiversCompany() {
        // bindMessage maps only tenant 101 to im-101-1; this adds im-102-1 for tenant 102, so that
        // the second receiver belongs to the other company.
        com.im.imsdk.mapping.TenantImUserIdMapping.tenantIdImUserIdMap[102] = "im-102-1"
        val companies = listOf(101 to "Steady Trading", 102 to "Harb").map { (id, name) ->
            com.android.steadywork.data.model.bean.EnterpriseInfo().apply { tenantId = id; this.name = name }
        }
        val appViewModel = com.android.steadywork.app.appViewModel
        appViewModel.enterpriseList.value = companies.toMutableList()
        val title = { tenant: Int, receiver: String -> bindMessage(65, json("title" to "Holiday"), chatTenantId = tenant, receiver = receiver).text(R.id.tv_title).text.toString() }
        // In the tenant-0 chat the receiver's company is expected to be appended, with 'Steady
        // Trading' shown as 'Stead...' and 'Harb' shown whole. In tenant 101's own chat, or with
        // only one company known, no tag is expected.
        assertEquals(listOf("Holiday @Stead...", "Holiday @Harb", "Holiday"), listOf(title(0, "im-101-1"), title(0, "im-102-1"), title(101, "im-101-1")))
        appViewModel.enterpriseList.value = companies.take(1).toMutableList()
        assertEquals("Holiday", title(0, "im-101-1"))
    }
}
