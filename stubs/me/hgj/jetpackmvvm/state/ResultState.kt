// Stand-in for JetpackMvvm (not served by any registry): the state of a request, with the
// parameters the caller attached to it.
package me.hgj.jetpackmvvm.state

import me.hgj.jetpackmvvm.network.AppException

sealed class ResultState<out T> {
    data class Loading(val loadingMessage: String) : ResultState<Nothing>()
    data class Success<out T>(val data: T, val attachedParameters: Any? = null) : ResultState<T>()
    data class Error(val error: AppException, val attachedParameters: Any? = null) : ResultState<Nothing>()
}
