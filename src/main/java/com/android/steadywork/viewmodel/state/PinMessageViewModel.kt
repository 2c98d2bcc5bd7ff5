package com.android.steadywork.viewmodel.state

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** The view model of the pages that show a chosen message (a collected one's detail). */
class PinMessageViewModel : BaseViewModel()
