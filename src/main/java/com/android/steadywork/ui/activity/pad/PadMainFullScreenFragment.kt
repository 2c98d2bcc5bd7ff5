package com.android.steadywork.ui.activity.pad

import com.android.steadywork.app.eventViewModel
import com.android.steadywork.data.model.bean.FragmentBean
import com.android.steadywork.ui.fragment.PadMainFragment
import me.hgj.jetpackmvvm.callback.livedata.UnPeekLiveData

/**
 * PadFullScreenActivity's page: shows the page that eventViewModel.selectPadMainFullScreen names,
 * as the side pane does, across the pad's screen.
 */
class PadMainFullScreenFragment : PadMainFragment() {
    override val pageEvent: UnPeekLiveData<FragmentBean?> get() = eventViewModel.selectPadMainFullScreen
}
