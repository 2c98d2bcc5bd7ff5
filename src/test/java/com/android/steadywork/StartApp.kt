package com.android.steadywork

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: starts the app from its launcher under Robolectric with the
 * stand-in backend, lets it run, and prints what the screen shows (and writes target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val host = AppHost().launch()
        host.runUntil(System.getProperty("seconds", "8").toDouble())
        println("=== ${host.current.javaClass.simpleName}")
        host.screenTexts().forEach { println(it) }
        host.screenshot(File("target/screen.png"))
        host.stop()
    }
}
