// Stand-in for TUIKit's tuicore (not served by any registry): its vertical LinearLayoutManager.
package com.tencent.qcloud.tuicore.component

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

open class CustomLinearLayoutManager(context: Context) : LinearLayoutManager(context)
