/*
 * Turns a (Any?) -> Unit function into an androidx Observer that passes each onChanged value to
 * it. Equality and hashing use the wrapped function, so two FunctionAdapter observers around one
 * function compare equal.
 */
package com.android.steadywork.ui.fragment.cloud

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer 适配器：转发给包装的函数，并按该函数判断相等性
private class CloudFragmentObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
