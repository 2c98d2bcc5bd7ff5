// Stand-in for XPopup (not served by any registry): XPopup.Builder's asCustom(popup) hands back the
// popup, whose show() opens it in a plain Dialog. The options j0, Z, I and R keep the obfuscated
// names the code calls; they are accepted but not applied: their meaning can't be told from the
// callers.
@file:Suppress("FunctionName", "UNUSED_PARAMETER")

package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView

class XPopup private constructor() {
    class Builder(context: Context) {
        fun j0(value: Boolean): Builder = this
        fun Z(value: Boolean): Builder = this
        fun I(value: Boolean): Builder = this
        fun R(value: Boolean): Builder = this
        fun asCustom(popup: BasePopupView): BasePopupView = popup
    }
}
