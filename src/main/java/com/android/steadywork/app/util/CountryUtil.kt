package com.android.steadywork.app.util

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/** The countries of the downloaded resource: a JSON array of {code, name, areaCode}. */
object CountryUtil {
    private const val TAG = "CountryUtil"

    /** A country: ISO code (e.g. "MY"), name and phone area code (e.g. "+60"). */
    class Country(val code: String, val name: String, val areaCode: String)

    private var countries: Map<String, Country> = emptyMap()

    /** Reads the countries from fileName in dir; a missing or broken file leaves none. */
    fun init(fileName: String, dir: String) {
        val file = File(dir, fileName)
        countries = try {
            val list: List<Country>? = Gson().fromJson(file.readText(), object : TypeToken<List<Country>>() {}.type)
            list.orEmpty().associateBy { it.code }
        } catch (e: Exception) {
            Log.e(TAG, "can't read ${file.path}: $e")
            emptyMap()
        }
    }

    fun getCountry(code: String): Country? = countries[code]
}
