package com.android.steadywork.app.util

/** Helpers of the chat's cards. */
object ChatUtils {
    private const val MAX_NAME_LENGTH = 20

    /** A file name to show: a long name is cut in the middle ("…"), keeping its extension. */
    fun formatFileName(name: String?): String {
        val fileName = name.orEmpty().trim()
        val dot = fileName.lastIndexOf('.')
        val base = if (dot > 0) fileName.substring(0, dot) else fileName
        if (base.length <= MAX_NAME_LENGTH) return fileName
        return base.take(MAX_NAME_LENGTH) + "…" + if (dot > 0) fileName.substring(dot) else ""
    }
}
