// Stand-in for XPopup (not served by any registry), under the obfuscated names the code calls:
// b_2 is XPopup, b_3 its builder. r(popup) hands back the popup, whose show() opens it in a plain
// Dialog. The options j0, Z, I and R are accepted but not applied: their meaning can't be told
// from the callers.
@file:Suppress("ClassName", "FunctionName", "UNUSED_PARAMETER")

package wn

import android.content.Context
import com.lxj.xpopup.core.BasePopupView

class b_2 private constructor() {
    class b_3(context: Context) {
        fun j0(value: Boolean): b_3 = this
        fun Z(value: Boolean): b_3 = this
        fun I(value: Boolean): b_3 = this
        fun R(value: Boolean): b_3 = this
        fun r(popup: BasePopupView): BasePopupView = popup
    }
}
