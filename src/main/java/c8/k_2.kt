package c8

import com.google.gson.Gson

/** The app's JSON helper: h turns JSON into a bean. */
object k_2 {
    private val gson = Gson()

    @JvmStatic
    fun <T> h(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
