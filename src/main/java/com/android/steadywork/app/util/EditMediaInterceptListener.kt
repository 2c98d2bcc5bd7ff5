package com.android.steadywork.app.util

import androidx.fragment.app.Fragment
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnMediaEditInterceptListener

/**
 * The preview's edit button: opens the image editor on the picture (SelectPicUtil.toEditMsg) with
 * the caller's [interceptType] as the editor's width; the edited copy comes back to the preview.
 */
open class EditMediaInterceptListener(private val interceptType: Int) : OnMediaEditInterceptListener {
    override fun onStartMediaEdit(fragment: Fragment, currentLocalMedia: LocalMedia, requestCode: Int) {
        SelectPicUtil.toEditMsg(currentLocalMedia, fragment, interceptType)
    }
}

/** The edit button of the post pictures' preview. */
class PostEditMediaInterceptListener(interceptType: Int) : EditMediaInterceptListener(interceptType)
