/*
 * Wraps the steadywork network API for flow instances. Three methods start library `request` calls
 * whose results are posted into the matching `UnPeekLiveData` fields, which the UI observes after
 * calling them. `toPdf` is different: it is a suspend function that downloads a file, writes it
 * under `savePath`, and returns the name and path directly instead of posting to LiveData.
 */
package com.android.steadywork.viewmodel.request

import com.android.steadywork.app.network.apiService
import com.android.steadywork.data.model.bean.workspace.InstanceStatusBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URLDecoder
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.UnPeekLiveData
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState
import okhttp3.ResponseBody
import u7.LogUtil

class RequestFlowInstanceViewModel : BaseViewModel() {
    /**
     * Filled only by `verificationFlowInstance`.
     */
    var verificationFlowInstanceResult = UnPeekLiveData<ResultState<Any>>()

    var getInstanceStatusResult = UnPeekLiveData<ResultState<MutableList<InstanceStatusBean>>>()

    var getFlowInstanceCountWithWaitResult = UnPeekLiveData<ResultState<Int>>()

    /**
     * Unlike the other calls, passes `gridId` again as a fifth argument to `request`, after the
     * API call itself.
     */
    fun getFlowInstanceCountWithWait(gridId: Int) {
        request({ apiService.getFlowInstanceCountWithWait(gridId) }
            , getFlowInstanceCountWithWaitResult
            , false
            , ""
            , gridId
        )
    }

    /**
     * Takes the IDs as a `Set`, so duplicate instance IDs are merged before they are sent.
     */
    fun getInstanceStatus(instanceId: Set<String>, gridId: Int) {
        request({ apiService.getInstanceStatus(instanceId, gridId) }
            , getInstanceStatusResult
            , false
            , ""
        )
    }

    /**
     * Returns (file name, saved path), or null when the request throws or the response is not successful.
     */
    suspend fun toPdf(flowId: String, moudleType: Int, savePath: String): Pair<String, String>? {
        // Stays null unless a successful response reaches the `Pair` assignment; any exception or
        // non-successful response returns null.
        var fileNamePath: Pair<String, String>? = null
        // The streams and body are declared outside `try` so that `finally` can close whatever was
        // opened before a failure.
        var ins: InputStream? = null
        var outs: FileOutputStream? = null
        var body: ResponseBody? = null
        try {
            val response = apiService.toPdf(flowId, moudleType)
            if (response.isSuccessful) {
                val headers = response.headers()
                var fileName: String = ""
                //获取文件名
                val disposition: String? = headers.get("content-disposition")
                if (disposition != null) {
                    // 首先检查是否是带编码的文件名
                    val encodedMatcher = Regex("filename\\*=(?:UTF-8'')?(.+)").find(disposition)
                    fileName = encodedMatcher?.groups?.get(1)?.value?.let { decodedName ->
                        // URL解码处理特殊字符，指定UTF-8编码
                        URLDecoder.decode(decodedName, "UTF-8")
                    } ?: ""

                    // 如果没有找到编码的文件名，则检查普通的文件名
                    if (fileName.isEmpty()) {
                        // The plain form is the fallback. For example, `filename="a.pdf"` yields
                        // `a.pdf`.
                        val regularMatcher = Regex("filename=\"?([^\"]+)\"?").find(disposition)
                        fileName = regularMatcher?.groups?.get(1)?.value ?: ""
                    }
                    // 只保留文件名部分，去掉路径
                    fileName = fileName.substringAfterLast('/').substringAfterLast('\\').trim()
                    // These names would point at a directory rather than a file, so they fall
                    // through to the default name.
                    if (fileName == "." || fileName == "..") {
                        fileName = ""
                    }
                }
                if (fileName.isEmpty()) {
                    // With flowId `42`, the file is named `42.pdf`.
                    fileName = "$flowId.pdf"
                }
                LogUtil.d("JetpackMvvm", "headers： $headers")
                LogUtil.d("JetpackMvvm", "保存文件： $fileName")

                val savedFile = File(savePath, fileName)
                if (savedFile.exists()) {
                    savedFile.delete()
                }

                // If the body is null, no file is written, but the name and path are still
                // returned.
                body = response.body()
                if (body != null) {
                    ins = body.byteStream()

                    // 使用FileOutputStream直接写入文件
                    outs = withContext(Dispatchers.IO) {
                        FileOutputStream(savedFile)
                    }
                    // 读取内容并写入文件
                    ins?.use { input ->
                        outs?.use { output ->
                            val buffer = ByteArray(4096)
                            var bytes: Int
                            while (input.read(buffer).also { bytes = it } != -1) {
                                output.write(buffer, 0, bytes)
                            }
                            output.flush()
                        }
                    }
                }

                // OkHttp reports -1 here when the length is unknown.
                LogUtil.d("JetpackMvvm", "body大小： ${body?.contentLength()}")
                fileNamePath = Pair(fileName, savedFile.path)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Each close has its own try, so a failure closing one stream does not skip closing
            // the others.
            withContext(Dispatchers.IO) {
                try {
                    ins?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    outs?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            try {
                body?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return fileNamePath
    }

    /**
     * 核实流程
     */
    fun verificationFlowInstance(
        gridId: Int,
        flowInstanceId: String,
        verificationFinally: String,
        activityNodeId: String,
        verificationNote: String?,
        isPass: Boolean,
        messageInfo: TUIMessageBean
    ) {
        // Unlike the other two calls, passes `true` as the third argument and `messageInfo` as a
        // fifth argument to `request`. `gridId` is sent as the last API parameter.
        request(
            {
                apiService.verificationFlowInstance(
                    flowInstanceId,
                    verificationFinally,
                    activityNodeId,
                    verificationNote,
                    isPass,
                    gridId
                )
            },
            verificationFlowInstanceResult,
            true,
            "",
            messageInfo
        )
    }
}
