package com.android.steadywork.viewmodel.request

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.steadywork.app.config.AppConfig
import com.android.steadywork.app.network.apiService
import com.android.steadywork.app.network.downloadFile
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.app.util.CountryUtil
import com.android.steadywork.data.model.bean.ConfigResponse
import com.android.steadywork.data.model.enums.ResDownloadStatusType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.UnPeekLiveData
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class RequestConfigViewModel : BaseViewModel() {
    private val TAG = "RequestConfigViewModel"

    /** The config; its attached parameter is the config URL it came from. */
    var getConfigResult = UnPeekLiveData<ResultState<ConfigResponse>>()

    /** Percent of the resource update done, over all the resources being updated. */
    var resDownloadProgress = MutableLiveData<Int>()

    /** ResDownloadStatusType type of the resource update. */
    var resDownloadStatus = MutableLiveData<Int>()

    fun getConfig(url: String, isShowDialog: Boolean = false) {
        request({ apiService.getConfig(url) }, getConfigResult, isShowDialog, "", url)
    }

    /**
     * Downloads the zip of list[index], unzips it into AppConfig.UNZIP_PATH and keeps its hash,
     * then goes on with the next one; after the last one the country list is read again and the
     * update is finished. A failed download or unzip stops the update.
     */
    fun updateResource(list: List<ConfigResponse.ResourcesBean>, index: Int) {
        if (index >= list.size) {
            CountryUtil.init("country.json", AppConfig.UNZIP_PATH)
            resDownloadStatus.value = ResDownloadStatusType.RES_DOWNLOAD_FINISH.type
            return
        }
        resDownloadStatus.value = ResDownloadStatusType.RES_DOWNLOADING.type
        val resource = list[index]
        viewModelScope.launch {
            val failure = withContext(Dispatchers.IO) { fetch(resource, index, list.size) }
            if (failure != null) {
                resDownloadStatus.value = failure
                return@launch
            }
            CacheUtil.setResUpdate(resource.resourceName, resource.resourceHash)
            resDownloadProgress.value = (index + 1) * 100 / list.size
            updateResource(list, index + 1)
        }
    }

    /** Downloads and unzips one resource; null when done, else the ResDownloadStatusType type of the failure. */
    private suspend fun fetch(resource: ConfigResponse.ResourcesBean, index: Int, count: Int): Int? {
        val zip = File(AppConfig.UNZIP_PATH + ".zip")
        try {
            val downloaded = download(resource.resourceUrl, zip) { percent ->
                resDownloadProgress.postValue((index * 100 + percent) / count)
            }
            if (!downloaded) {
                return ResDownloadStatusType.RES_DOWNLOAD_ERROR.type
            }
            if (!unzip(zip, File(AppConfig.UNZIP_PATH))) {
                return ResDownloadStatusType.RES_UNZIP_ERROR.type
            }
            return null
        } finally {
            zip.delete()
        }
    }

    private suspend fun download(url: String, file: File, onProgress: (Int) -> Unit): Boolean {
        return try {
            downloadFile(url, file, onProgress)
            true
        } catch (e: Exception) {
            Log.e(TAG, "download $url failed: $e")
            false
        }
    }

    private fun unzip(zip: File, dir: File): Boolean {
        return try {
            ZipInputStream(zip.inputStream()).use { input ->
                var entry = input.nextEntry
                while (entry != null) {
                    val target = File(dir, entry.name)
                    if (entry.isDirectory) {
                        target.mkdirs()
                    } else {
                        target.parentFile?.mkdirs()
                        FileOutputStream(target).use { input.copyTo(it) }
                    }
                    entry = input.nextEntry
                }
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "unzip ${zip.path} failed: $e")
            false
        }
    }
}
