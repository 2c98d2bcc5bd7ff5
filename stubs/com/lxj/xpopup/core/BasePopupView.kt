// Stand-in for XPopup (not served by any registry): the view an app popup extends (it fills
// itself with its own layout); show() puts it in a plain Dialog, dismiss() closes that dialog.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

open class BasePopupView(context: Context) : FrameLayout(context) {
    private var dialog: Dialog? = null

    open fun show(): BasePopupView {
        val shown = dialog ?: Dialog(context).also {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            (parent as? ViewGroup)?.removeView(this)
            it.setContentView(this)
            it.setOnDismissListener { _ -> dialog = null; (parent as? ViewGroup)?.removeView(this) }
            dialog = it
        }
        shown.show()
        return this
    }

    open fun dismiss() {
        dialog?.dismiss()
    }
}
