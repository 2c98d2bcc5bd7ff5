package c8

import com.google.gson.Gson

/** The app's JSON helper: fromJson turns JSON into a bean. */
object JsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
