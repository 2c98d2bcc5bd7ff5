/*
 * Wraps one fragment as a no-argument function that returns that same instance on every call.
 */
package com.android.steadywork.ui.fragment.message

import androidx.fragment.app.Fragment

class SecondFragmentProvider( fragment: Fragment) :
    () -> Fragment {
    private val fragment: Fragment

    init {
        this.fragment = fragment
    }
    override fun invoke(): Fragment {
        return fragment
    }

}
