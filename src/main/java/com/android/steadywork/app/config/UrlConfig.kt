package com.android.steadywork.app.config

/** Addresses the app uses besides its API. */
object UrlConfig {
    /** Base of avatar and logo images whose URL is a relative name. */
    var avatarUrl = ""

    /** Approvals are handled inside the app (from the config's customConfig). */
    var approveLocal = false

    /** Hosts whose share links open inside the app's cloud drive. */
    val internalShareDomains: List<String>
        get() = listOfNotNull(android.net.Uri.parse(com.android.steadywork.app.util.CacheUtil.getBaseUrl()).host)

    /** The first of [domains] that [url]'s host is or ends with, or null. */
    fun isUrlContainsAnyDomain(url: String, domains: List<String>): String? {
        val host = android.net.Uri.parse(url).host ?: return null
        return domains.firstOrNull { host == it || host.endsWith(".$it") }
    }
}
