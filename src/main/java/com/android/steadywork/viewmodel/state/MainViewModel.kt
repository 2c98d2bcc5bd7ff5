package com.android.steadywork.viewmodel.state

import androidx.lifecycle.MutableLiveData
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** MainActivity's own state. */
class MainViewModel : BaseViewModel() {
    val uiState = UiState()

    class UiState {
        /** A foldable device is half open in table-top posture. */
        val foldDeviceState = MutableLiveData<Boolean>()
    }
}
