package com.android.steadywork.app.util

import android.content.Context
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener

/**
 * The preview's events: its pictures are not deleted from it, and a long press leaves the save to
 * the preview's own download dialog.
 */
class PreviewEventListener : OnExternalPreviewEventListener {
    override fun onPreviewDelete(position: Int) {}

    override fun onLongPressDownload(context: Context, media: LocalMedia): Boolean = false
}
