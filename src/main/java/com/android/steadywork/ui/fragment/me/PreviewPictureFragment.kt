package com.android.steadywork.ui.fragment.me

import android.os.Bundle
import com.android.steadywork.R
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.data.model.bean.me.PreviewPictureInfo
import com.android.steadywork.databinding.FragmentPreviewPictureBinding
import com.bumptech.glide.Glide
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * One page of the picture preview: the picture of the argument "image" (a PreviewPictureInfo),
 * or the default avatar when it can't be loaded.
 */
class PreviewPictureFragment : BaseFragment<BaseViewModel, FragmentPreviewPictureBinding>() {

    @Suppress("DEPRECATION")
    override fun initView(savedInstanceState: Bundle?) {
        val info = requireArguments().getParcelable<PreviewPictureInfo>("image")
        Glide.with(this)
            .load(info?.url)
            .error(R.drawable.default_avatar)
            .into(mDatabind.ivPicture)
    }
}
