package com.android.steadywork.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.android.steadywork.R
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.data.model.enums.ApplicationType
import com.android.steadywork.databinding.FragmentMainBinding
import com.android.steadywork.ui.fragment.cloud.CloudFragment
import com.android.steadywork.ui.fragment.message.MessageFragment
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * The main tabs: a bottom bar of tabs (0 messages, 1 mail), a title bar showing the tab shown and,
 * between them, the page of the tab shown (MessageFragment, the mail tab's CloudFragment).
 * The tab shown follows eventViewModel.changeMainTabBarIndex, which a tap sets. Messages are always
 * there; the mail tab only while appViewModel.mainTabVisibility (the application types of the
 * company's tabs) holds the Mail application. The button at the left of the title bar opens the
 * main drawer.
 */
class MainFragment : BaseFragment<BaseViewModel, FragmentMainBinding>() {
    private lateinit var tabs: List<TextView>

    /** Per tab, the application it belongs to; null for a tab that is always there. */
    private val tabApplications = listOf(null, ApplicationType.Mail)

    /** Per tab, its page, made the first time the tab is shown and then kept. */
    private val tabPages: List<() -> Fragment> = listOf(::MessageFragment, { CloudFragment() })

    override fun initView(savedInstanceState: Bundle?) {
        tabs = listOf(mDatabind.tvTabMessage, mDatabind.tvTabMail)
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener {
                eventViewModel.changeMainTabBarIndex.value = index
            }
        }
        mDatabind.ivAvatar.setOnClickListener {
            eventViewModel.mainDrawerOpenEvent.value = true
        }
        // The tab last asked for, or the first one.
        selectTab(eventViewModel.changeMainTabBarIndex.value ?: 0)
    }

    override fun createObserver() {
        super.createObserver()
        eventViewModel.changeMainTabBarIndex.observe(viewLifecycleOwner) {
            selectTab(it)
        }
        appViewModel.mainTabVisibility.observe(viewLifecycleOwner) { applicationTypes ->
            tabs.forEachIndexed { index, tab ->
                val application = tabApplications[index]
                tab.visibility =
                    if (application == null || applicationTypes.contains(application.type)) View.VISIBLE
                    else View.GONE
            }
            // The tab shown has gone: show the first one.
            if (tabs.none { it.isSelected && it.visibility == View.VISIBLE }) {
                eventViewModel.changeMainTabBarIndex.value = 0
            }
        }
    }

    private fun selectTab(index: Int) {
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
        mDatabind.tvTitle.text = tabs[index].text
        val transaction = childFragmentManager.beginTransaction()
        tabPages.forEachIndexed { i, page ->
            val shown = childFragmentManager.findFragmentByTag("tab$i")
            when {
                shown != null && i == index -> transaction.show(shown)
                shown != null -> transaction.hide(shown)
                i == index -> transaction.add(R.id.fl_tab_content, page(), "tab$i")
            }
        }
        transaction.commitNow()
    }
}
