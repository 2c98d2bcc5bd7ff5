package com.android.steadywork.data.model.bean.config

import com.tencent.qcloud.tuikit.tuichat.component.face.FaceBean

/** One emoji of the downloaded emoji resource; as a sticker, a face with its images. */
class EmojiResourceBean : FaceBean.Gifface() {
    /** The emoji's text key, "[name]" in the resource and stored without the brackets. */
    var key: String = ""
    /** A deprecated emoji still renders in old messages but is not offered for input. */
    var isDeprecated: Boolean = false
}
