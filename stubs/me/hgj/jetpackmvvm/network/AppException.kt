// Stand-in for JetpackMvvm (not served by any registry): errors of requests. Codes below
// Error.UNKNOWN are the server's own answers; UNKNOWN and above are local failures.
package me.hgj.jetpackmvvm.network

import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

enum class Error(val code: Int, val err: String) {
    UNKNOWN(1000, "unknown error"),
    PARSE_ERROR(1001, "parse error"),
    NETWORK_ERROR(1002, "network error"),
    SSL_ERROR(1004, "certificate error"),
    TIMEOUT_ERROR(1006, "network timeout");

    fun getValue(): String = err
}

class AppException(val errCode: Int, error: String?, val errorLog: String? = error, val throwable: Throwable? = null) :
    Exception(error) {
    val errorMsg: String = error ?: ""

    constructor(error: Error, e: Throwable?) : this(error.code, error.err, e?.message, e)
}

object ExceptionHandle {
    fun handleException(e: Throwable?): AppException = when (e) {
        is AppException -> e
        is retrofit2.HttpException -> AppException(Error.NETWORK_ERROR, e)
        is JsonParseException, is org.json.JSONException -> AppException(Error.PARSE_ERROR, e)
        is ConnectException, is UnknownHostException -> AppException(Error.NETWORK_ERROR, e)
        is SocketTimeoutException -> AppException(Error.TIMEOUT_ERROR, e)
        is SSLException -> AppException(Error.SSL_ERROR, e)
        else -> AppException(Error.UNKNOWN, e)
    }
}
