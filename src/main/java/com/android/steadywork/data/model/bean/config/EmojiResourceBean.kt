package com.android.steadywork.data.model.bean.config

/** One emoji of the downloaded emoji resource. */
class EmojiResourceBean {
    /** The emoji's text key, "[name]" in the resource and stored without the brackets. */
    var key: String = ""
    /** A deprecated emoji still renders in old messages but is not offered for input. */
    var isDeprecated: Boolean = false
}
