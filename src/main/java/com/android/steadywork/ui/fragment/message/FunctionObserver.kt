/*
 * Lets a plain function act as a LiveData Observer, with onChanged passing each value straight to
 * it.
 */
package com.android.steadywork.ui.fragment.message

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver( function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {
    private val function: (Any?) -> Unit

    init {
        this.function = function
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Two wrappers around the same function compare equal, and hashCode follows the function as
     * well. A new wrapper therefore matches one already registered in equality-based lookups.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
