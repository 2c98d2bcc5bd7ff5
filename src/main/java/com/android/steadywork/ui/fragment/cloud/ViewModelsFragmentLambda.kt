/*
 * Keeps the fragment passed to the constructor and returns that same instance on every call.
 */
package com.android.steadywork.ui.fragment.cloud

import androidx.fragment.app.Fragment

// viewModels() 默认的 ownerProducer：返回 Fragment 自身
class ViewModelsFragmentLambda(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
