package com.android.steadywork.app.util

import android.app.Activity
import android.os.Environment
import android.util.Log
import com.android.steadywork.app.network.apiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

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
                val body = apiService.downloadFile(url)
                withContext(Dispatchers.IO) {
                    dir.mkdirs()
                    body.use {
                        val total = it.contentLength()
                        var read = 0L
                        var percent = -1
                        it.byteStream().use { input ->
                            FileOutputStream(file).use { output ->
                                val buffer = ByteArray(8192)
                                var bytes: Int
                                while (input.read(buffer).also { n -> bytes = n } != -1) {
                                    output.write(buffer, 0, bytes)
                                    read += bytes
                                    if (total > 0 && (read * 100 / total).toInt() != percent) {
                                        percent = (read * 100 / total).toInt()
                                        val now = percent
                                        withContext(Dispatchers.Main) { callback.onProgress(now) }
                                    }
                                }
                            }
                        }
                    }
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
