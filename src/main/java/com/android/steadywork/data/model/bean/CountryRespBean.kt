package com.android.steadywork.data.model.bean

/** A country the server serves, by its code (e.g. "CN"). */
class CountryRespBean {
    var countryCode: String = ""
}
