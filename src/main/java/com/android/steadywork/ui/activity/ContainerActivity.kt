package com.android.steadywork.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.android.steadywork.R
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.databinding.ActivityContainerBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * Shows one fragment on a screen of its own: the fragment class named in the extra
 * "fragmentName", with the extra "bundle" as its arguments (BaseActivity.startContainerActivity
 * opens it so).
 */
class ContainerActivity : BaseActivity<BaseViewModel, ActivityContainerBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        // After a re-creation the fragment manager has put the fragment back by itself.
        if (savedInstanceState != null) {
            return
        }
        val fragmentName = intent.getStringExtra("fragmentName")
        if (fragmentName == null) {
            finish()
            return
        }
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentName)
        fragment.arguments = intent.getBundleExtra("bundle")
        supportFragmentManager.beginTransaction()
            .add(R.id.container, fragment)
            .commit()
    }

    companion object {
        /** Opens fragment on a screen of its own, with bundle as its arguments. */
        @JvmStatic
        fun openActivity(context: Context, fragment: Class<*>, bundle: Bundle?) {
            context.startActivity(Intent(context, ContainerActivity::class.java)
                .putExtra("fragmentName", fragment.canonicalName).putExtra("bundle", bundle))
        }
    }
}
