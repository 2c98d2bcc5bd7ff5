package com.android.steadywork.data.model.bean.config

/** One watermark of the user's companies, laid over the screens by WaterMarkManager. */
class WaterMarkBean {
    /** The text drawn. */
    var content: String = ""
}
