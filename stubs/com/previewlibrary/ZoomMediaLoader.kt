// Stand-in for the image preview library (not served by any registry): keeps the app's image
// loader, which the app's preview screens fetch back.
package com.previewlibrary

class ZoomMediaLoader private constructor() {
    var loader: Any? = null
        private set

    fun init(loader: Any) {
        this.loader = loader
    }

    companion object {
        private val instance = ZoomMediaLoader()

        @JvmStatic
        fun getInstance(): ZoomMediaLoader = instance
    }
}
