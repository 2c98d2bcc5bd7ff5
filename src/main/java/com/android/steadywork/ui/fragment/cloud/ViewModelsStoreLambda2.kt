/*
 * Does not cache the owner or the store, so each call asks ownerProducer again and returns that
 * owner's viewModelStore.
 */
package com.android.steadywork.ui.fragment.cloud

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

// 从 ownerProducer 提供的 owner 获取 ViewModelStore
class ViewModelsStoreLambda2(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
