package com.android.steadywork.ui.fragment.message

import androidx.fragment.app.Fragment

class SecondFragmentProvider( thisViewModels: Fragment) :
    () -> Fragment {
    private val thisViewModels: Fragment

    init {
        this.thisViewModels = thisViewModels
    }
    /**
     * Each call returns the fragment given at construction.
     */
    override fun invoke(): Fragment {
        return thisViewModels
    }

}
