/*
 * Tests the PC login page that opens when the app scans a code. The scan helper signs in the
 * seeded account, opens the scanner from the drawer in MainActivity, types the code into the
 * manual field and waits for WebServerLoginActivity. pcsOnline asks the host's server directly,
 * with the current token, which devices are online. That lets each test check the server's side of
 * a login or a cancel without going through the app.
 */
package com.android.steadywork.ui.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.steadywork.AppHost
import com.android.steadywork.R
import com.android.steadywork.app.util.CacheUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebServerLoginActivityTest {
    /**
     * Because this is lateinit, tearDown throws if a test fails before scan has assigned the host.
     */
    private lateinit var host: AppHost

    @After
    fun tearDown() {
        host.stop()
    }

    /** Alice's app from the launcher to MainActivity; the drawer's scan; the scanner given [code]. */
    private fun scan(code: String): ScanQRCodeActivity {
        CacheUtil.setPrivacyAgreementStatus(true)
        host = AppHost().launch()
        host.signIn("alice", "alice123")
        // Waits among all controllers rather than the current one. The extra second of running
        // lets main settle before the scan button is clicked.
        assertTrue(host.runUntil(30.0) { host.controllers.any { it.get() is MainActivity } })
        host.runUntil(1.0)
        host.current.findViewById<View>(R.id.tv_scan).performClick()
        assertTrue(host.runUntil { host.current is ScanQRCodeActivity })
        val scanner = host.current as ScanQRCodeActivity
        scanner.mDatabind.etCode.setText(code)
        scanner.mDatabind.btnScan.performClick()
        assertTrue(host.runUntil { host.current is WebServerLoginActivity })
        return scanner
    }

    private fun companies(page: WebServerLoginActivity): RecyclerView = page.mDatabind.recyclerView

    private fun pcsOnline(): String {
        // Sends the current token as a header and returns the raw body. The tests only check
        // substrings such as a device id.
        val request = java.net.URL("http://127.0.0.1:${host.server.port()}/device/pcOnline").openConnection() as java.net.HttpURLConnection
        request.setRequestProperty("token", CacheUtil.getToken())
        return request.inputStream.reader().readText()
    }

    @Test
    fun aScannedPcLogsInToTheCompanyPickedAmongThoseWhereTheUserIsNoEmployee() {
        val scanner = scan("pc-42")
        val page = host.current as WebServerLoginActivity
        assertEquals("pc-42", page.intent.getStringExtra("clientId"))
        assertTrue(host.runUntil { companies(page).childCount == 1 })
        assertEquals("Steady Trading", (companies(page).getChildAt(0) as TextView).text.toString())
        // Logging in with no company picked must keep the page open and register no device. The
        // short run gives any request time to happen first.
        page.findViewById<View>(R.id.btn_login).performClick()
        host.runUntil(0.5)
        // Both the page state and the server's device list are checked, so a login that fails
        // quietly is also caught.
        assertTrue(!page.isFinishing && "pc-42" !in pcsOnline())
        companies(page).getChildAt(0).performClick()
        assertTrue(host.runUntil { companies(page).getChildAt(0).isSelected })
        page.findViewById<View>(R.id.btn_login).performClick()
        // A successful login finishes both the page and the scanner behind it. After that, the
        // server lists "pc-42" as online.
        assertTrue(host.runUntil { page.isFinishing && scanner.isFinishing })
        assertTrue("\"deviceId\":\"pc-42\"" in pcsOnline())
    }

    @Test
    fun cancelAfterAPickLetsTheQrCodeGoSoItSignsNoPcIn() {
        val scanner = scan("pc-43")
        val page = host.current as WebServerLoginActivity
        assertTrue(host.runUntil { companies(page).childCount == 1 })
        companies(page).getChildAt(0).performClick()
        // Cancel finishes the page at once, so the assertion needs no wait. The scanner stays open
        // for the rescan below.
        page.findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(page.isFinishing)
        host.runUntil(1.0)
        // Scans the same code again. The new page must be a different instance from the cancelled
        // one.
        scanner.mDatabind.btnScan.performClick()
        assertTrue(host.runUntil { host.current is WebServerLoginActivity && host.current !== page })
        val again = host.current as WebServerLoginActivity
        assertTrue(host.runUntil { companies(again).childCount == 1 })
        companies(again).getChildAt(0).performClick()
        again.findViewById<View>(R.id.btn_login).performClick()
        // Logging in with the released code is refused with this toast and the page finishes. The
        // server then lists no "pc-43".
        assertTrue(host.runUntil { ShadowToast.showedToast("this QR code is no longer valid") && again.isFinishing })
        assertTrue("pc-43" !in pcsOnline())
    }
}
