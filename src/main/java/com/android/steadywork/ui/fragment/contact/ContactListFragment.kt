package com.android.steadywork.ui.fragment.contact

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.steadywork.R
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.app.ext.showToast
import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.android.steadywork.databinding.FragmentContactListBinding
import com.android.steadywork.ui.adapter.friend.BaseAdapter
import com.android.steadywork.viewmodel.request.RequestContactViewModel
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.state.ResultState

/**
 * A grouped list of users on a screen of its own (ContainerActivity): its title, and the users
 * that load fetches for the current company, in the list's layout manager and with the item
 * decoration of its kind. A picker (an adapter with picked set) picks and unpicks a user on a tap;
 * its confirm button hands the picked imUserIds back to the opener (result extra "imUserIds").
 */
abstract class ContactListFragment : BaseFragment<BaseViewModel, FragmentContactListBinding>() {
    protected val requestContactViewModel: RequestContactViewModel by viewModels()

    abstract val title: Int

    abstract val adapter: BaseAdapter<out ContactUserBean>

    /** Where load's answer arrives. */
    abstract val users: LiveData<out ResultState<List<ContactUserBean>>>

    abstract fun decoration(): RecyclerView.ItemDecoration

    /** Asks for the users of the user's company tenantId. */
    abstract fun load(tenantId: Int)

    open fun layoutManager(): LinearLayoutManager = LinearLayoutManager(requireContext())

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvTitle.setText(title)
        mDatabind.recyclerView.layoutManager = layoutManager()
        mDatabind.recyclerView.addItemDecoration(decoration())
        mDatabind.recyclerView.adapter = adapter
        adapter.picked?.let { picked ->
            adapter.setOnItemClickListener { _, _, position ->
                val imUserId = adapter.data[position].imUserId
                if (!picked.remove(imUserId)) picked.add(imUserId)
                adapter.notifyItemChanged(position + adapter.headerLayoutCount)
            }
            mDatabind.btnConfirm.visibility = View.VISIBLE
            mDatabind.btnConfirm.setOnClickListener {
                mActivity.setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("imUserIds", ArrayList(picked)))
                mActivity.finish()
            }
        }
        users.observe(viewLifecycleOwner) { resultState ->
            @Suppress("UNCHECKED_CAST")
            parseState(resultState, { (adapter as BaseAdapter<ContactUserBean>).setUsers(it) }, { showToast(mActivity, it) })
        }
        appViewModel.currentTenantId.value?.let { load(it) }
    }

    /** Adds a row above the users that opens page, with arguments bundle, on a screen of its own. */
    protected fun addEntry(text: Int, page: Class<*>, bundle: Bundle? = null) {
        adapter.addHeaderView(TextView(requireContext(), null, 0, R.style.UiTitle).apply {
            setText(text)
            setOnClickListener { (mActivity as BaseActivity<*, *>).startContainerActivity(page, bundle) }
        })
    }
}
