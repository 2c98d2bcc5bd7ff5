/*
 * Adapts a producer of ViewModelStoreOwner into a producer of that owner's ViewModelStore.
 */
package com.android.steadywork.ui.fragment.message

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class SecondStoreProvider( ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStore {
    private val ownerProducer: () -> ViewModelStoreOwner

    init {
        this.ownerProducer = ownerProducer
    }

    /**
     * Calls ownerProducer on every invoke, so the owner is resolved when the store is requested,
     * not when this object is built.
     */
    override fun invoke(): ViewModelStore {
        return ownerProducer.invoke().viewModelStore
    }
}
