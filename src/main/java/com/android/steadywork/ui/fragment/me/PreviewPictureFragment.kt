package com.android.steadywork.ui.fragment.me

import android.os.Bundle
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.app.util.PreviewZoomMediaLoader
import com.android.steadywork.data.model.bean.me.PreviewPictureInfo
import com.android.steadywork.databinding.FragmentPreviewPictureBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * One page of the picture preview: the picture of the argument "image" (a PreviewPictureInfo),
 * loaded by the preview's image loader (which shows its default image when it can't be loaded).
 */
class PreviewPictureFragment : BaseFragment<BaseViewModel, FragmentPreviewPictureBinding>() {

    @Suppress("DEPRECATION")
    override fun initView(savedInstanceState: Bundle?) {
        val info = requireArguments().getParcelable<PreviewPictureInfo>("image")!!
        (mp.a_2.a().b() as PreviewZoomMediaLoader).displayImage(this, info.url, mDatabind.ivPicture)
    }
}
