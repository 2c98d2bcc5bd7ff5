/*
 * Covers the approval-flow features of the chat. Agreeing on an approval card updates its status
 * and the waiting count, and a rejection sent from a second signed-in client over HTTP reaches the
 * card too. A tap on a request exports it to PDF and opens the reader. The last test calls toPdf
 * against a local HttpServer to check how it names the file from Content-Disposition, overwrites
 * an existing file and returns null on an HTTP error.
 */
package com.android.steadywork.viewmodel.request

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.steadywork.AppHost
import com.android.steadywork.ShadowPdfRenderer
import com.android.steadywork.app.util.CacheUtil
import com.sun.net.httpserver.HttpServer
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.component.file.pdf.PDFReaderActivity
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.openAppChat
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.row
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.shownTexts
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRenderer.ShadowPage::class])
class RequestFlowInstanceViewModelTest {
    /**
     * Stops the host in finally, so a failing assertion still shuts it down.
     */
    private fun withHost(test: (AppHost) -> Unit) {
        val host = AppHost()
        try {
            test(host)
        } finally {
            host.stop()
        }
    }

    /**
     * The banner that shows how many approvals are left to handle.
     */
    private fun waiting(host: AppHost): TextView = host.current.findViewById(R.id.chat_approval_waiting)

    /** A second device of alice's: signs in to the stand-in backend and posts the form to path. */
    private fun secondDevice(host: AppHost, path: String, form: String): Int {
        // Sends requests to the host's local server on its loopback port.
        val base = "http://127.0.0.1:${host.server.port()}/"
        // Signs in as alice and takes the token field out of the JSON reply. !! fails the test if
        // the reply has no token.
        val token = Regex("\"token\":\"([^\"]+)\"").find(post(base + "user/login", "account=alice&password=alice123", null))!!.groupValues[1]
        // Returns the reply's numeric code field, which the caller compares with 0.
        return Regex("\"code\":(\\d+)").find(post(base + path, form, token))!!.groupValues[1].toInt()
    }

    /**
     * Sends form as a URL-encoded POST body and returns the response body as text. The token
     * header is only added when a token is given.
     */
    private fun post(url: String, form: String, token: String?): String = (URL(url).openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        token?.let { setRequestProperty("token", it) }
        setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        outputStream.use { it.write(form.toByteArray()) }
        inputStream.use { it.readBytes().decodeToString() }
    }

    @Test
    fun agreeingOnACardApprovesItsFlowAndAnotherDevicesRejectionShowsToo() = withHost { host ->
        val fragment = openAppChat(host)
        val texts = { position: Int -> shownTexts(host, row(host, fragment, position)) }
        // Waits until row 1 shows as revoked and the banner counts 2 pending approvals.
        assertTrue(host.runUntil { texts(1).last() == "Revoked" && waiting(host).text == "You have 2 approvals to handle" })
        assertEquals(listOf("Travel request", "Applicant:  Bob Lim", "Destination:  Penang", "Days:  3", "Reject", "Agree"), texts(0))
        row(host, fragment, 0).itemView.findViewById<View>(R.id.btn_approval_confirm).performClick()
        // Agreeing marks row 0 as "Agreed" and lowers the banner count to 1.
        assertTrue(host.runUntil { texts(0).last() == "Agreed" && waiting(host).text == "You have 1 approvals to handle" })
        // Rejects flow instance 7004 from the other client. isPass=false marks it as a rejection.
        assertEquals(0, secondDevice(host, "flow/instance/verification",
            "flowInstanceId=7004&activityNodeId=n1&isPass=false&gridId=101&verificationFinally="))
        // The rejection made elsewhere should appear on row 2, and the banner hides once nothing
        // is left to handle.
        assertTrue(host.runUntil { texts(2).last() == "Rejected" && waiting(host).visibility == View.GONE })
    }

    @Test
    fun aTapOnARequestExportsItsPdfAndOpensItAPageARow() = withHost { host ->
        val fragment = openAppChat(host)
        row(host, fragment, 1).itemView.findViewById<View>(R.id.shadowLayout).performClick()
        assertTrue(host.runUntil { host.current is PDFReaderActivity })
        val reader = host.current
        assertEquals("Purchase request.pdf", reader.findViewById<TextView>(com.android.steadywork.R.id.tvTitle).text.toString())
        // The exported file is named after the request and has to start with the PDF signature.
        assertTrue(File(reader.cacheDir, "Purchase request.pdf").readBytes().decodeToString(0, 5) == "%PDF-")
        val pages = reader.findViewById<RecyclerView>(R.id.recyclerView)
        // The request's PDF is expected to render as a single page row.
        assertTrue(host.runUntil { pages.childCount == 1 })
        val page = ((pages.getChildAt(0) as ImageView).drawable as android.graphics.drawable.BitmapDrawable).bitmap
        // Each page bitmap takes the display's full width.
        assertEquals(reader.windowManager.defaultDisplay.width, page.width)
        // Checks every second pixel in both directions for a red value under 128, which shows that
        // the page holds some dark content and is not blank.
        assertTrue((0 until page.height step 2).any { y -> (0 until page.width step 2).any { Color.red(page.getPixel(it, y)) < 128 } })
    }

    @Test
    fun toPdfNamesTheFileByContentDispositionReplacesItAndGivesNullOnFailure() {
        // A queue of Content-Disposition values. Each export adds one, and the handler takes one
        // off for each request, so they pair up in order.
        val headers = ArrayList<String?>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val header = headers.removeAt(0)
            // With a null entry the header is left out, which tests the fallback name.
            header?.let { exchange.responseHeaders.set("Content-Disposition", it) }
            val body = "pdf of ${exchange.requestURI.query}".toByteArray()
            // The value "404" is used as a signal to answer with status 404 instead of 200.
            exchange.sendResponseHeaders(if (header == "404") 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // The server's single "/" context takes any path, so the request reaches the handler
            // whatever path toPdf adds to this base.
            CacheUtil.setBaseUrl("http://127.0.0.1:${server.address.port}/config")
            val folder = Files.createTempDirectory("pdf").toFile()
            val export = { header: String? -> headers += header; runBlocking { RequestFlowInstanceViewModel().toPdf("42", 1, folder.path) } }
            // The RFC 6266 filename* parameter wins over filename, and its percent-encoded UTF-8
            // turns into "Résumé 1.pdf".
            assertEquals("Résumé 1.pdf", export("attachment; filename=\"x.pdf\"; filename*=UTF-8''R%C3%A9sum%C3%A9%201.pdf")!!.first)
            // The directory part of the name is dropped, and the pair returned holds the name and
            // the full path in the folder.
            assertEquals("plain.pdf" to File(folder, "plain.pdf").path, export("attachment; filename=\"dir/plain.pdf\""))
            File(folder, "42.pdf").writeText("an older, longer export")
            // With no header, the file is named after the flowId "42".
            assertEquals("42.pdf", export(null)!!.first)
            // The shorter new body fully replaces the older, longer file, so no old bytes are left
            // at the end. The query shows the parameters toPdf sends.
            assertEquals("pdf of flowId=42&moudleType=1", File(folder, "42.pdf").readText())
            // An HTTP error gives null instead of a pair.
            assertNull(export("404"))
        } finally {
            server.stop(0)
        }
    }
}
