// Stand-in for the image preview library (not served by any registry), under the obfuscated name
// the code calls: a() the loader holder, b() the loader given to ZoomMediaLoader.init.
@file:Suppress("ClassName")

package mp

import com.previewlibrary.ZoomMediaLoader

class a_2 private constructor() {
    fun b(): Any? = ZoomMediaLoader.getInstance().loader

    companion object {
        private val instance = a_2()

        @JvmStatic
        fun a(): a_2 = instance
    }
}
