package com.android.steadywork.ui.fragment.upgrade

import android.content.Intent
import android.os.Bundle
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.databinding.FragmentImUpgradeBinding
import com.android.steadywork.ui.activity.MainActivity
import com.im.imsdk.db.WCDBEncryptHelper
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import u7.ThreadUtil
import java.io.File

/**
 * Opened at start when message databases of an older format are found: shows the database files
 * to upgrade (the argument "data", their paths) while the IM SDK moves them into the user's current
 * database, then goes on into MainActivity as the start does.
 */
class IMUpgradeFragment : BaseFragment<BaseViewModel, FragmentImUpgradeBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvPaths.text = arguments?.getStringArrayList("data")?.joinToString("\n")
    }

    override fun lazyLoadData() {
        val context = requireContext().applicationContext
        val oldFiles = arguments?.getStringArrayList("data").orEmpty().map(::File)
        ThreadUtil.runInBackground {
            WCDBEncryptHelper.importOldDatabases(context, oldFiles)
            ThreadUtil.runOnMainThread {
                if (mActivity.isDestroyed) return@runOnMainThread
                startActivity(Intent(mActivity, MainActivity::class.java))
                mActivity.finish()
            }
        }
    }
}
