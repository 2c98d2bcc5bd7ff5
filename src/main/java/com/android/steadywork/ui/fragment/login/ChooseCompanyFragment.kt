/*
 * Asks for the user's companies when first shown; the answer is written to
 * appViewModel.enterpriseList and the cache, and the list is filled from that LiveData. A tap
 * keeps the company in chosen and asks the server to select it. Only when that answer succeeds is
 * chosen stored as the current tenant and company. The start screen then opens in a fresh task,
 * and this one is finished.
 */
package com.android.steadywork.ui.fragment.login

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.app.ext.showToast
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.data.model.bean.EnterpriseInfo
import com.android.steadywork.databinding.FragmentChooseCompanyBinding
import com.android.steadywork.ui.activity.SplashActivity
import com.android.steadywork.ui.adapter.me.DrawerCompanyAdapter
import com.android.steadywork.viewmodel.request.RequestLoginRegisterViewModel
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.parseState

/**
 * Opened after sign-in when no company is chosen yet: lists the user's companies
 * (appViewModel.enterpriseList, loaded here). Picking one selects it on the server and stores it
 * as the current company; the start screen then runs again and goes on into that company.
 */
class ChooseCompanyFragment : BaseFragment<BaseViewModel, FragmentChooseCompanyBinding>() {
    private val requestLoginRegisterViewModel: RequestLoginRegisterViewModel by viewModels()
    private val companyAdapter = DrawerCompanyAdapter()
    /**
     * Set by a tap just before selectEnterprise is asked, and read when its answer arrives; with
     * two taps before an answer, the last one tapped is the one stored.
     */
    private var chosen: EnterpriseInfo? = null

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mDatabind.recyclerView.adapter = companyAdapter
        companyAdapter.setOnItemClickListener { _, _, position ->
            chosen = companyAdapter.data[position]
            requestLoginRegisterViewModel.selectEnterprise(companyAdapter.data[position].tenantId, false)
        }
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        requestLoginRegisterViewModel.getEnterprise(false)
    }

    override fun createObserver() {
        super.createObserver()
        // The list is filled only from here, so it shows each value posted to enterpriseList,
        // including the one set below from the server's answer.
        appViewModel.enterpriseList.observe(viewLifecycleOwner) {
            companyAdapter.setList(it)
        }
        requestLoginRegisterViewModel.getEnterpriseResult.observe(viewLifecycleOwner) { resultState ->
            parseState(resultState, {
                appViewModel.enterpriseList.value = it
                CacheUtil.setEnterpriseList(it)
            }, {
                showToast(requireActivity(), it)
            })
        }
        requestLoginRegisterViewModel.selectEnterpriseResult.observe(viewLifecycleOwner) { resultState ->
            parseState(resultState, {
                // If chosen is null, the current tenant and the cached company are left as they
                // were, but the start screen still runs.
                chosen?.let { info ->
                    appViewModel.currentTenantId.value = info.tenantId
                    CacheUtil.setCurrentEnterprise(info)
                }
                // NEW_TASK with CLEAR_TASK removes every activity of the task, so back cannot
                // return here; finish also ends this activity at once.
                startActivity(
                    Intent(requireContext(), SplashActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                requireActivity().finish()
            }, {
                showToast(requireActivity(), it)
            })
        }
    }
}
