package com.android.steadywork.ui.fragment.me

import android.os.Bundle
import android.view.View
import com.android.steadywork.app.base.BaseFragment
import com.android.steadywork.app.util.PreviewZoomMediaLoader
import com.android.steadywork.app.util.SelectPicUtil
import com.android.steadywork.data.model.enums.UpdateAvatarType
import com.android.steadywork.data.model.bean.me.PreviewPictureInfo
import com.android.steadywork.databinding.FragmentPreviewPictureBinding
import com.previewlibrary.ZoomMediaLoader
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * One page of the picture preview: the picture of the argument "image" (a PreviewPictureInfo),
 * loaded by the preview's image loader (which shows its default image when it can't be loaded).
 * My own avatar's page (argument "from" MeAvatar) also picks a new one, from the album or the
 * camera, cropped square, and shows it.
 */
class PreviewPictureFragment : BaseFragment<BaseViewModel, FragmentPreviewPictureBinding>() {

    @Suppress("DEPRECATION")
    override fun initView(savedInstanceState: Bundle?) {
        val info = requireArguments().getParcelable<PreviewPictureInfo>("image")!!
        val loader = ZoomMediaLoader.getInstance().loader as PreviewZoomMediaLoader
        loader.displayImage(this, info.url, mDatabind.ivPicture)
        if (requireArguments().getInt("from") == UpdateAvatarType.MeAvatar.type) {
            val show = { path: String -> loader.displayImage(this, path, mDatabind.ivPicture) }
            mDatabind.llAvatarActions.visibility = View.VISIBLE
            mDatabind.btnAlbum.setOnClickListener { SelectPicUtil.selectSingleCrop(activity, show) }
            mDatabind.btnCamera.setOnClickListener { SelectPicUtil.photographCrop(activity, show) }
        }
    }
}
