// Stand-in for tuicore's DateTimeUtil (not served): the time texts of the chat.
package com.tencent.qcloud.tuicore.util

object DateTimeUtil {
    /**
     * The time a self-destructing message has left: brief, its largest unit rounded up ("45s",
     * "2m", "1h"); else each unit it has ("1h 2m 5s"). 0 and less are "0s".
     */
    @JvmStatic
    fun formatMessageSelfDestruct(seconds: Long, brief: Boolean): String {
        if (seconds <= 0) return "0s"
        if (brief) {
            val (size, unit) = listOf(86400L to "d", 3600L to "h", 60L to "m", 1L to "s").first { seconds >= it.first }
            return "${(seconds + size - 1) / size}$unit"
        }
        return listOf(seconds / 86400 to "d", seconds % 86400 / 3600 to "h", seconds % 3600 / 60 to "m", seconds % 60 to "s")
            .filter { it.first > 0 }.joinToString(" ") { "${it.first}${it.second}" }
    }
}
