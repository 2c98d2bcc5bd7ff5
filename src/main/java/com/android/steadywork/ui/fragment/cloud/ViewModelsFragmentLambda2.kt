/*
 * Keeps the constructor's fragment and returns that same instance each time it is invoked.
 */
package com.android.steadywork.ui.fragment.cloud

import androidx.fragment.app.Fragment

// viewModels() 默认的 ownerProducer：返回 Fragment 自身
class ViewModelsFragmentLambda2(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
