package com.android.steadywork.data.model.bean

import android.os.Bundle

/** A navigation graph to show in the pad layout's side pane, with its arguments; 0 clears the pane. */
class FragmentBean(var navigationID: Int, var bundle: Bundle?)
