package com.android.steadywork.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.android.steadywork.R
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.data.model.bean.me.PreviewPictureInfo
import com.android.steadywork.databinding.ActivityPreviewPictureBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * The picture preview the preview builder opens: shows the picture at "position" of "images" in a
 * page fragment of the class "fragmentClass". The page gets the caller's extras (e.g. "from",
 * "myTenantId") and the picture as "image".
 */
class PreviewPictureActivity : BaseActivity<BaseViewModel, ActivityPreviewPictureBinding>() {

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun initView(savedInstanceState: Bundle?) {
        // After a re-creation the fragment manager has put the page back by itself.
        if (savedInstanceState != null) {
            return
        }
        val images = intent.getParcelableArrayListExtra<PreviewPictureInfo>("images")!!
        val pageClass = intent.getSerializableExtra("fragmentClass") as Class<out Fragment>
        val page = supportFragmentManager.fragmentFactory.instantiate(classLoader, pageClass.name)
        page.arguments = Bundle(intent.extras).apply {
            putParcelable("image", images[intent.getIntExtra("position", 0)])
        }
        supportFragmentManager.beginTransaction()
            .add(R.id.preview_container, page)
            .commit()
    }
}
