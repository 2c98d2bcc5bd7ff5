package com.android.steadywork.ui.activity

import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo
import com.android.steadywork.viewmodel.state.MainViewModel

val MainActivity.uiState: MainViewModel.UiState
    get() = mViewModel.uiState

/** Half open with a horizontal fold: the device stands like a small laptop. */
val WindowLayoutInfo.isTableTopPosture: Boolean
    get() = displayFeatures.filterIsInstance<FoldingFeature>().any {
        it.state == FoldingFeature.State.HALF_OPENED && it.orientation == FoldingFeature.Orientation.HORIZONTAL
    }
