package u7

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** Thread helpers: runInBackground runs the block on a background thread, runOnMainThread on the main thread. */
object ThreadUtil {
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runInBackground(block: Runnable) {
        executor.execute(block)
    }

    @JvmStatic
    fun runOnMainThread(block: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) block.run() else mainHandler.post(block)
    }
}
