package com.android.steadywork

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.steadywork.ui.activity.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.io.File
import java.nio.file.Files

/**
 * The host's part: runs the stand-in backend on a free port of 127.0.0.1 with a copy of its seed
 * data, points the app's config URLs at it, starts the launcher, lets the main looper run and opens
 * each activity the app starts, as the system would.
 */
class AppHost(edit: (File) -> Unit = {}) {
    val data: File = Files.createTempDirectory("stub-data").toFile()
    val server: StubServer
    val controllers = ArrayList<ActivityController<out Activity>>()

    init {
        File("stubs/server/data").copyRecursively(data)
        edit(data)
        server = StubServer.start(0, data)
        System.setProperty("steadywork.configUrl", "http://127.0.0.1:${server.port()}/config")
        System.setProperty("steadywork.configUrlCn", "http://127.0.0.1:${server.port()}/cn/config")
    }

    val current: Activity
        get() = controllers.last().get()

    fun launch(intent: android.content.Intent? = null): AppHost {
        controllers += Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        return this
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, opening started activities,
     * until [done] or [seconds] pass.
     */
    fun runUntil(seconds: Double = 10.0, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            openStarted()
            drawFrame()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    private var frame: Bitmap? = null

    /** Draws the top activity as a screen would, so that scrolls and settling views move on. */
    private fun drawFrame() {
        val view = current.window.decorView
        if (view.width == 0 || view.height == 0) return
        val bitmap = frame?.takeIf { it.width == view.width && it.height == view.height }
            ?: Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { frame = it }
        view.draw(Canvas(bitmap))
    }

    private fun openStarted() {
        for (controller in controllers.toList()) {
            val next = shadowOf(controller.get()).nextStartedActivity ?: continue
            val cls = next.component?.className?.let { Class.forName(it) } ?: continue
            @Suppress("UNCHECKED_CAST")
            controllers += Robolectric.buildActivity(cls as Class<Activity>, next).setup()
        }
    }

    /** On the login page: types the account and password and taps the button. */
    fun signIn(account: String, password: String) {
        check(runUntil { current is com.android.steadywork.ui.activity.login.LoginActivity })
        val all = views(current.window.decorView)
        val edits = all.filterIsInstance<android.widget.EditText>()
        edits[0].setText(account)
        edits[1].setText(password)
        all.filterIsInstance<android.widget.Button>().first().performClick()
    }

    fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts a person sees: the top activity's views, then a showing dialog's. */
    fun screenTexts(): List<String> {
        val roots = listOfNotNull(current.window.decorView, latestDialog()?.window?.decorView)
        return roots.flatMap { texts(it) }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenshot(file: File) {
        val view = current.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Ends the run as the end of the process would: every activity left is destroyed. */
    fun stop() {
        for (controller in controllers.reversed()) {
            if (controller.get().isDestroyed) continue
            runCatching { controller.pause() }
            runCatching { controller.stop() }
            runCatching { controller.destroy() }
        }
        server.stop()
        data.deleteRecursively()
    }
}
