package u7

/** Debug log under the app's log helper. */
object LogUtil {
    @JvmStatic
    fun d(tag: String, msg: String?) = d.a(tag, msg)
}
