package com.android.steadywork.ui.fragment

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.android.steadywork.R
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.data.model.bean.FragmentBean
import com.android.steadywork.data.model.bean.bus.MeetingDetailBus
import com.android.steadywork.databinding.FragmentPadMainBinding
import com.android.steadywork.ui.fragment.calendar.MeetingDetailFragment
import com.android.steadywork.ui.fragment.me.SettingFragment
import com.android.steadywork.ui.fragment.pc.PcLoginListFragment
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.UnPeekLiveData
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The pad's side pane, right of the main tabs: shows the page that eventViewModel.selectFragment
 * names (R.navigation.nav_setting the settings, R.navigation.nav_pc_loginlist the PC sign-ins,
 * R.navigation.nav_collect the collected messages' pages), with the bean's bundle as its arguments;
 * a MeetingDetailBus shows a meeting's detail there. The page shown is the primary navigation
 * fragment, so that Back goes back through the pages of its navigation.
 */
open class PadMainFragment : BaseFragment<BaseViewModel, FragmentPadMainBinding>() {

    /** The event naming the page to show. */
    protected open val pageEvent: UnPeekLiveData<FragmentBean?> get() = eventViewModel.selectFragment

    override fun initView(savedInstanceState: Bundle?) {
        pageEvent.observe(viewLifecycleOwner) { bean ->
            bean?.let { showPage(it) }
        }
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onEvent(bus: MeetingDetailBus) = showPage(FragmentBean(bus.navId, bus.bundle))

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun showPage(bean: FragmentBean) {
        val page = when (bean.navigationID) {
            R.navigation.nav_setting -> SettingFragment()
            R.navigation.nav_pc_loginlist -> PcLoginListFragment()
            R.id.MeetingDetailFragment -> MeetingDetailFragment()
            R.navigation.nav_collect -> NavHostFragment.create(R.xml.nav_collect, bean.bundle)
            else -> return
        }
        if (page !is NavHostFragment) page.arguments = bean.bundle
        childFragmentManager.beginTransaction()
            .replace(R.id.pad_container, page)
            .setPrimaryNavigationFragment(page)
            .commit()
    }
}
