package com.android.steadywork.ui.activity

import android.widget.Button
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.android.steadywork.AppHost
import com.android.steadywork.app.config.AppConfig
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.ui.activity.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private var host: AppHost? = null

    @After
    fun tearDown() {
        host?.stop()
    }

    private fun agreePrivacy(h: AppHost) {
        assertTrue(h.runUntil { h.latestDialog() is MaterialDialog })
        (h.latestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    }

    @Test
    fun firstStartAgreesDownloadsResourcesAndOpensLogin() {
        val h = AppHost().launch().also { host = it }
        agreePrivacy(h)
        assertTrue(CacheUtil.getPrivacyAgreementStatus())
        assertTrue(h.runUntil { h.current is LoginActivity })
        assertTrue(File(AppConfig.UNZIP_PATH, "country.json").isFile)
    }

    @Test
    fun signInOpensMain() {
        val h = AppHost().launch().also { host = it }
        agreePrivacy(h)
        assertTrue(h.runUntil { h.current is LoginActivity })
        val login = h.current
        val edits = ArrayList<EditText>()
        fun collect(v: android.view.View) {
            if (v is EditText) edits += v
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(login.window.decorView)
        edits[0].setText("alice")
        edits[1].setText("alice123")
        fun button(v: android.view.View): Button? = when (v) {
            is Button -> v
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { button(v.getChildAt(it)) }
            else -> null
        }
        button(login.window.decorView)!!.performClick()
        assertTrue(h.runUntil(15.0) { h.current is MainActivity })
        println(h.screenTexts())
    }
}
