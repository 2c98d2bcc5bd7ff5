package u7

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** Thread helpers: a runs the block on a background thread, b on the main thread. */
object m_2 {
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun a(block: Runnable) {
        executor.execute(block)
    }

    @JvmStatic
    fun b(block: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) block.run() else mainHandler.post(block)
    }
}
