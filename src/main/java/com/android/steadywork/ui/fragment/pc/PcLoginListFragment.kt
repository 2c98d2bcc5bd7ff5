/*
 * Shows how many PCs the user is signed in on. The title is set when the view is made,
 * lazyLoadData asks the view model for the list, and the observer registered in createObserver
 * turns the result into the count text, or into a toast on failure.
 */
package com.android.steadywork.ui.fragment.pc

import android.os.Bundle
import androidx.fragment.app.viewModels
import com.android.steadywork.R
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.app.ext.showToast
import com.android.steadywork.databinding.FragmentPcLoginListBinding
import com.android.steadywork.viewmodel.request.RequestManageDeviceViewModel
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.parseState

/**
 * The PCs the user is signed in on, opened from the PC mark of the main drawer: loads them and
 * shows how many there are.
 */
class PcLoginListFragment : BaseFragment<BaseViewModel, FragmentPcLoginListBinding>() {
    /**
     * Scoped to this fragment by viewModels(), so the result observed in createObserver comes from
     * the same instance that lazyLoadData asks.
     */
    private val requestManageDeviceViewModel: RequestManageDeviceViewModel by viewModels()

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvTitle.setText(R.string.pc_login_list_title)
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        requestManageDeviceViewModel.getPcLoginList()
    }

    override fun createObserver() {
        super.createObserver()
        requestManageDeviceViewModel.onlinePcDevicesResult.observe(viewLifecycleOwner) { resultState ->
            parseState(resultState, {
                // The list's size both picks the plural form and fills it in, so an empty list
                // selects the quantity for 0.
                mDatabind.tvContent.text =
                    resources.getQuantityString(R.plurals.pc_login_list_count, it.size, it.size)
            }, {
                showToast(requireActivity(), it)
            })
        }
    }
}
