package com.android.steadywork.app.util

import android.app.Activity
import android.os.Environment
import android.util.Log
import com.android.steadywork.app.network.downloadFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 下载新版本安装包: the APK goes to the app's download folder as update.apk, replacing an earlier
 * one; the callback hears of it on the main thread.
 */
object ApkDownloadManager {
    private const val TAG = "ApkDownloadManager"

    /** What a download reports: its percent, the downloaded file, or why it failed. */
    interface DownloadCallback {
        fun onProgress(percent: Int)

        fun onSuccess(file: File)

        fun onFailure(error: String)
    }

    fun downloadApk(activity: Activity, url: String, callback: DownloadCallback) {
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: File(activity.filesDir, Environment.DIRECTORY_DOWNLOADS)
        val file = File(dir, "update.apk")
        MainScope().launch {
            try {
                withContext(Dispatchers.IO) {
                    dir.mkdirs()
                    downloadFile(url, file) { percent -> launch(Dispatchers.Main) { callback.onProgress(percent) } }
                }
                callback.onSuccess(file)
            } catch (e: Exception) {
                Log.e(TAG, "download $url failed: $e")
                file.delete()
                callback.onFailure(e.message ?: e.toString())
            }
        }
    }
}
