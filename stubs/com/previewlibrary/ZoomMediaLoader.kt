// Stand-in for the image preview library (not served by any registry): keeps the app's image
// loader, which the app's preview screens fetch back (also under the obfuscated name mp.a_2).
package com.previewlibrary

class ZoomMediaLoader private constructor() {
    internal var loader: Any? = null

    fun init(loader: Any) {
        this.loader = loader
    }

    companion object {
        private val instance = ZoomMediaLoader()

        @JvmStatic
        fun getInstance(): ZoomMediaLoader = instance
    }
}
