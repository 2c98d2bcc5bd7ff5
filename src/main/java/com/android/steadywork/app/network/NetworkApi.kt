package com.android.steadywork.app.network

import com.android.steadywork.app.util.CacheUtil
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The backend's API at the folder of the config URL the app last read its config from. */
val apiService: ApiService
    get() = NetworkApi.service()

/** Downloads url into file, telling onProgress each new percent when the size is known; throws on failure. */
suspend fun downloadFile(url: String, file: java.io.File, onProgress: (Int) -> Unit) {
    apiService.downloadFile(url).use { body ->
        val total = body.contentLength()
        var read = 0L
        var percent = -1
        body.byteStream().use { input ->
            java.io.FileOutputStream(file).use { output ->
                val buffer = ByteArray(8192)
                var bytes: Int
                while (input.read(buffer).also { bytes = it } != -1) {
                    output.write(buffer, 0, bytes)
                    read += bytes
                    if (total > 0 && (read * 100 / total).toInt() != percent) {
                        percent = (read * 100 / total).toInt()
                        onProgress(percent)
                    }
                }
            }
        }
    }
}

object NetworkApi {
    private var baseUrl: String? = null
    private var service: ApiService? = null

    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(HeaderInterceptor())
        .build()

    /** The API service, built anew when the config URL has changed since the last one. */
    @Synchronized
    fun service(): ApiService {
        val url = apiBaseUrl(CacheUtil.getBaseUrl())
        val current = service
        if (current != null && url == baseUrl) {
            return current
        }
        val created = Retrofit.Builder()
            .baseUrl(url)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
        baseUrl = url
        service = created
        return created
    }

    /** The config URL without its last path segment: "http://h/cn/config" gives "http://h/cn/". */
    fun apiBaseUrl(configUrl: String): String = configUrl.substring(0, configUrl.lastIndexOf('/') + 1)

    /** Adds the signed-in user's token and the current company to every request. */
    class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            CacheUtil.getToken()?.let { builder.header("token", it) }
            CacheUtil.getCurrentEnterprise()?.let { builder.header("tenantId", it.tenantId.toString()) }
            return chain.proceed(builder.build())
        }
    }
}
