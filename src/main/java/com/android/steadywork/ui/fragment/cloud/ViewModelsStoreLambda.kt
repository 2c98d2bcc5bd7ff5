/*
 * Calls ownerProducer on every invocation instead of caching, so the store comes from whichever
 * owner it returns at that moment.
 */
package com.android.steadywork.ui.fragment.cloud

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

// 从 ownerProducer 提供的 owner 获取 ViewModelStore
class ViewModelsStoreLambda(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
