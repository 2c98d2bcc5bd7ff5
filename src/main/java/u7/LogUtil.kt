package u7

/** Logs under the app's log helper: d debug, e error, log info. */
object LogUtil {
    @JvmStatic
    fun d(tag: String, msg: String?) = d.a(tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String?) = d.b(tag, msg)

    @JvmStatic
    fun log(tag: String, msg: String?) = d.f(tag, msg)
}
