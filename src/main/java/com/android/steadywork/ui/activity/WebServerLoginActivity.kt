/*
 * Lets the user pick which enterprise to use when signing in to the web end from a scanned QR
 * code, then sends or cancels that login. initView reads clientId and fills the list. Tapping a
 * row stores the chosen enterprise in the view model. The close button, back key and cancel action
 * send a cancel request for that enterprise, and loginWeb sends the login request. The observer
 * set in createObserver closes this screen once the login result arrives.
 */
package com.android.steadywork.ui.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.steadywork.R
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.ext.initClose
import com.android.steadywork.app.ext.showToast
import com.android.steadywork.data.model.bean.EnterpriseInfo
import com.android.steadywork.data.model.enums.UserType
import com.android.steadywork.databinding.ActivityWebServerLoginBinding
import com.android.steadywork.ui.adapter.login.WebServerLoginCompanyAdapter
import com.android.steadywork.viewmodel.request.RequestScanQRCodeViewModel
import com.android.steadywork.viewmodel.state.WebServerLoginViewModel
import me.hgj.jetpackmvvm.ext.parseState

/**
 * Module: PC 扫码登录选择所属企业界面
 */
class WebServerLoginActivity : BaseActivity<WebServerLoginViewModel, ActivityWebServerLoginBinding>() {

    private val webServerLoginCompanyAdapter: WebServerLoginCompanyAdapter by lazy { WebServerLoginCompanyAdapter() }

    private val requestScanQRCodeViewModel: RequestScanQRCodeViewModel by viewModels()

    /**
     * Filled from the "clientId" intent extra in initView and sent with the chosen tenantId in
     * every login and cancel request.
     */
    private var clientId: String = ""

    override fun createObserver() {
        super.createObserver()
        // 一键登录
        requestScanQRCodeViewModel.webQRLoginResult.observe(this) { resultData ->
            parseState(resultData, {
                // Posts ScanQRCodeActivity's simple name on the shared finishActivity event, then
                // closes this screen.
                eventViewModel.finishActivity.value = ScanQRCodeActivity::class.java.simpleName
                finish()
            }, { errMessage ->
                showToast(errMessage)
            }, null, {
                // This later callback posts the same event and also closes the screen.
                eventViewModel.finishActivity.value = ScanQRCodeActivity::class.java.simpleName
                finish()
            })
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        clientId = intent?.getStringExtra("clientId").toString()

        mDatabind.titleLayout.titleLayout.initClose(
            this,
            "",
            R.color.login_phone_title_color,
            "navi_back_white.png",
            R.color.text_color_2D2D2D,
        ) {
            // No cancel request is sent when nothing has been picked yet.
            mViewModel.enterpriseInfo.value?.let {
                requestScanQRCodeViewModel.cancelLoginByQrcode(clientId, it.tenantId)
            }
        }

        mDatabind.viewModel = mViewModel
        mDatabind.click = ProxyClick()

        mDatabind.recyclerView.layoutManager = LinearLayoutManager(this)
        mDatabind.recyclerView.adapter = webServerLoginCompanyAdapter
        // The row tapped becomes both the view model's enterprise and the adapter's
        // selectedTenantId. notifyDataSetChanged redraws every row so the old highlight is
        // cleared.
        webServerLoginCompanyAdapter.setOnItemClickListener { _, _, position ->
            mViewModel.enterpriseInfo.value = webServerLoginCompanyAdapter.data[position]
            webServerLoginCompanyAdapter.selectedTenantId = webServerLoginCompanyAdapter.data[position].tenantId
            webServerLoginCompanyAdapter.notifyDataSetChanged()
        }

        // Keeps only tenants where the user is not an Employee. Each tenantId is then matched to
        // enterpriseList. For example, map {A: admin, B: employee} with enterpriseList [A] yields
        // [A]. A null map or no matches gives an empty list.
        val userList = arrayListOf<EnterpriseInfo>()
        val userInfoMap = appViewModel.userInfoMap.value
        userInfoMap?.entries?.forEach { (tenantId, userInfo) ->
            if (userInfo.userType != UserType.Employee.type) {
                val enterpriseInfo = appViewModel.enterpriseList.value?.firstOrNull { it.tenantId == tenantId }
                enterpriseInfo?.let { userList.add(it) }
            }
        }
        webServerLoginCompanyAdapter.setList(userList)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Like the close button, this cancels only when an enterprise is selected.
        mViewModel.enterpriseInfo.value?.let {
            requestScanQRCodeViewModel.cancelLoginByQrcode(clientId, it.tenantId)
        }
        finish()
    }

    inner class ProxyClick {

        /**
         * 取消登录 => 关闭页面
         */
        fun loginCancel() {
            mViewModel.enterpriseInfo.value?.let {
                requestScanQRCodeViewModel.cancelLoginByQrcode(clientId, it.tenantId)
            }
            finish()
        }

        /**
         * 一键登录
         */
        fun loginWeb() {
            // Does nothing until an enterprise is chosen. The result reaches webQRLoginResult,
            // which createObserver handles.
            mViewModel.enterpriseInfo.value?.let {
                requestScanQRCodeViewModel.webQRCodeLogin(clientId, it.tenantId)
            }
        }

    }

}
