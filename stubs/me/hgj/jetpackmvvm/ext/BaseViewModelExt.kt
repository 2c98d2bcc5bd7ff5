// Stand-in for JetpackMvvm (not served by any registry): running requests in a view model and
// reading their ResultState in activities and fragments.
package me.hgj.jetpackmvvm.ext

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.base.activity.BaseVmActivity
import me.hgj.jetpackmvvm.base.fragment.BaseVmFragment
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.network.BaseResponse
import me.hgj.jetpackmvvm.network.ExceptionHandle
import me.hgj.jetpackmvvm.state.ResultState

/**
 * Runs [block] in the view model's scope and posts its outcome to [resultState]: Success with the
 * response data when the response says so, else Error with the response's code and message, or
 * the mapped exception. [attachedParameters] travel with the state to the observer.
 */
fun <T> BaseViewModel.request(
    block: suspend () -> BaseResponse<T>,
    resultState: MutableLiveData<ResultState<T>>,
    isShowDialog: Boolean = false,
    loadingMessage: String = "",
    attachedParameters: Any? = null
): Job = viewModelScope.launch {
    if (isShowDialog) {
        resultState.value = ResultState.Loading(loadingMessage)
        loadingChange.value = loadingMessage
    }
    resultState.value = try {
        val response = block()
        if (response.isSucces()) ResultState.Success(response.getResponseData(), attachedParameters)
        else ResultState.Error(AppException(response.getResponseCode(), response.getResponseMsg()), attachedParameters)
    } catch (e: Throwable) {
        ResultState.Error(ExceptionHandle.handleException(e), attachedParameters)
    }
    if (isShowDialog) loadingChange.value = null
}

private fun <T> dispatch(
    resultState: ResultState<T>,
    onSuccess: (T, Any?) -> Unit,
    onError: ((AppException, Any?) -> Unit)?,
    onLoading: (() -> Unit)?
) {
    when (resultState) {
        is ResultState.Loading -> onLoading?.invoke()
        is ResultState.Success -> onSuccess(resultState.data, resultState.attachedParameters)
        is ResultState.Error -> onError?.invoke(resultState.error, resultState.attachedParameters)
    }
}

/** [onComplete] runs after onSuccess or onError, once the request has ended either way. */
fun <T> BaseVmActivity<*>.parseState(
    resultState: ResultState<T>,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)? = null,
    onLoading: (() -> Unit)? = null,
    onComplete: (() -> Unit)? = null
) {
    dispatch(resultState, { data, _ -> onSuccess(data) }, onError?.let { { e, _ -> it(e) } }, onLoading)
    if (resultState !is ResultState.Loading) onComplete?.invoke()
}

fun <T> BaseVmFragment<*>.parseState(
    resultState: ResultState<T>,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)? = null,
    onLoading: (() -> Unit)? = null
) = dispatch(resultState, { data, _ -> onSuccess(data) }, onError?.let { { e, _ -> it(e) } }, onLoading)

fun <T> BaseVmActivity<*>.parseStateAndRequestAttachedParameters(
    resultState: ResultState<T>,
    onSuccess: (T, Any?) -> Unit,
    onError: ((AppException, Any?) -> Unit)? = null,
    onLoading: (() -> Unit)? = null
) = dispatch(resultState, onSuccess, onError, onLoading)

fun <T> BaseVmFragment<*>.parseStateAndRequestAttachedParameters(
    resultState: ResultState<T>,
    onSuccess: (T, Any?) -> Unit,
    onError: ((AppException, Any?) -> Unit)? = null,
    onLoading: (() -> Unit)? = null
) = dispatch(resultState, onSuccess, onError, onLoading)
