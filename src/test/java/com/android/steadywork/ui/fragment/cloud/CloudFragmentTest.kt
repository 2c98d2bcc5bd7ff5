/*
 * Starts a GreenMail IMAP server on a free loopback port and signs the app in with tenant 102 made
 * current. It then calls the mail tab's bridge methods directly, with the JSON the web page would
 * send. Every answer comes back as a script "callbackN(json)" evaluated in the WebView; page reads
 * the last evaluated script from the shadow WebView and parses the JSON out of it. INBOX holds one
 * seen message, two unread ones and a multipart message with an inline image, and six more folders
 * hold one message each.
 */
package com.android.steadywork.ui.fragment.cloud

import android.util.Base64
import com.android.steadywork.AppHost
import com.android.steadywork.R
import com.android.steadywork.app.db.EmailDbController
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.ui.activity.MainActivity
import com.android.steadywork.ui.fragment.MainFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import com.im.imsdk.push.PushBean
import jakarta.activation.DataHandler
import jakarta.mail.Flags
import jakarta.mail.Part
import jakarta.mail.Session
import jakarta.mail.internet.InternetAddress
import jakarta.mail.internet.MimeBodyPart
import jakarta.mail.internet.MimeMessage
import jakarta.mail.internet.MimeMultipart
import jakarta.mail.util.ByteArrayDataSource
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.Properties

/**
 * The mail tab from MainActivity (Harbour Logistics, the company with the Mail app), with the
 * stand-in server and a GreenMail mailbox: the page's calls are made as the page would make them,
 * and their answers read from what callJs evaluated.
 */
@RunWith(RobolectricTestRunner::class)
class CloudFragmentTest {
    private var host: AppHost? = null
    /**
     * dynamicPort picks a free port when the server starts. The port is read later through
     * mail.imap.port.
     */
    private val mail = GreenMail(ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort())
    /**
     * Created on first use, which happens in setUp after mail.start.
     */
    private val user by lazy { mail.setUser(ADDRESS, ADDRESS, PASSWORD) }
    /**
     * Each call gets a fresh callback name, so a script left from an earlier call can never
     * satisfy the wait for a new answer.
     */
    private var calls = 0

    @Before
    fun setUp() {
        mail.start()
        val imap = mail.managers.imapHostManager
        // Appended with the SEEN flag, so it counts as read. Delivered messages arrive unread,
        // which the list test expects as true, true, false.
        imap.getInbox(user).appendMessage(message("Welcome aboard", "Harbour HR"), Flags(Flags.Flag.SEEN), Date())
        user.deliver(message("Shipment delayed", "Port Control"))
        user.deliver(message("Berth plan", "Harbour Ops").apply {
            setContent(MimeMultipart("related").apply {
                // The "trailer" text after </html> must be dropped. The detail test expects
                // htmlBody to end at </html>.
                addBodyPart(MimeBodyPart().apply { setContent("<html><body><img src=\"cid:berth@harbour\"></body></html>trailer", "text/html") })
                addBodyPart(MimeBodyPart().apply {
                    dataHandler = DataHandler(ByteArrayDataSource(IMAGE, "image/png"))
                    // The Content-ID carries angle brackets, but the cidMap key is expected
                    // without them: "berth@harbour".
                    contentID = "<berth@harbour>"
                    disposition = Part.INLINE
                })
            })
            saveChanges()
        })
        // Only the first five names here get a special boxType in the sign-in answer, 2 to 6, with
        // INBOX as 1. "Projects" must be left out of the answer.
        for (name in listOf("Sent", "Drafts", "Trash", "Junk", "Archive", "Projects")) {
            imap.createMailbox(user, name).appendMessage(message("In $name", "Alice"), Flags(), Date())
        }
    }

    @After
    fun tearDown() {
        host?.stop()
        mail.stop()
    }

    private fun message(subject: String, sender: String) = MimeMessage(Session.getInstance(Properties())).apply {
        setFrom(InternetAddress("${sender.lowercase().replace(' ', '.')}@harbour.test", sender))
        setSubject(subject)
        setText("About: $subject")
        sentDate = Date()
    }

    private fun openMain(): MainActivity {
        CacheUtil.setPrivacyAgreementStatus(true)
        val h = AppHost { data ->
            val users = java.io.File(data, "users.json")
            // Makes tenant 102 current instead of 101 in the seed data, which the mail tab needs.
            // replaceFirst changes only the first match.
            users.writeText(users.readText().replaceFirst("\"currentTenantId\": 101", "\"currentTenantId\": 102"))
        }.also { host = it }.launch()
        h.signIn("alice", "alice123")
        assertTrue(h.runUntil(15.0) { h.current is MainActivity })
        h.runUntil(1.0)
        return h.current as MainActivity
    }

    private fun mainFragment(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as MainFragment

    private fun openMailTab(): CloudFragment {
        val main = openMain()
        mainFragment(main).requireView().findViewById<android.view.View>(R.id.tv_tab_mail).performClick()
        // The tab's fragment is looked up by tag "tab1" only after the tab click has created it.
        return mainFragment(main).childFragmentManager.findFragmentByTag("tab1") as CloudFragment
    }

    /** Makes a call of the page with a new callback name; the answer that callback gets. */
    private fun page(cloud: CloudFragment, call: (String) -> Unit): JsonObject {
        val callback = "callback${++calls}"
        call(callback)
        val web = shadowOf(cloud.mDatabind.webView)
        // Waits until the last evaluated script starts with this exact callback name. Then it
        // strips "callbackN(" and ")" to leave the JSON.
        assertTrue(host!!.runUntil { web.lastEvaluatedJavascript?.startsWith("$callback(") == true })
        return JsonParser.parseString(web.lastEvaluatedJavascript.removePrefix("$callback(").removeSuffix(")")).asJsonObject
    }

    private fun signIn(cloud: CloudFragment, password: String = PASSWORD) = page(cloud) {
        // Uses plain IMAP to the GreenMail port with accountId 7. The sign-in test then expects
        // every folder to carry accountId 7.
        val config = "{\"accountId\": 7, \"imapHost\": \"127.0.0.1\", \"imapPort\": ${mail.imap.port}, \"imapSsl\": false}"
        cloud.mailLogin("{\"address\": \"$ADDRESS\", \"password\": \"$password\", \"config\": $config}", it)
    }

    private fun list(cloud: CloudFragment, args: String) = page(cloud) { cloud.mailMessageList("{\"boxId\": \"INBOX\", $args}", it) }

    private fun detail(cloud: CloudFragment, uid: String) = page(cloud) {
        cloud.mailMessageDetail("{\"accountId\": \"7\", \"boxId\": \"INBOX\", \"uid\": \"$uid\"}", it)
    }

    private fun subjects(answer: JsonObject) = answer["data"].asJsonObject["messages"].asJsonArray.map { it.asJsonObject["subject"].asString }

    @Test
    fun theMailTabShowsTheCloudPageAndAType9PushOpensIt() {
        val main = openMain()
        val tabs = mainFragment(main).childFragmentManager
        // The mail tab's fragment does not exist until needed. A type 9 push must create and show
        // it. Switching tabs afterwards only hides it.
        assertEquals(null, tabs.findFragmentByTag("tab1"))
        EventBus.getDefault().post(PushBean().apply { pushType = 9 })
        assertTrue(host!!.runUntil { tabs.findFragmentByTag("tab1")?.isVisible == true })
        val cloud = tabs.findFragmentByTag("tab1") as CloudFragment
        assertTrue(shadowOf(cloud.mDatabind.webView).lastLoadedUrl.endsWith("/mail"))
        mainFragment(main).requireView().findViewById<android.view.View>(R.id.tv_tab_message).performClick()
        assertTrue(cloud.isHidden)
    }

    @Test
    fun signingInAnswersTheFailureOfAWrongPasswordAndTheSpecialFoldersOfTheAccount() {
        val cloud = openMailTab()
        val refused = signIn(cloud, "wrong")
        assertEquals(-1 to "邮箱登录失败", refused["code"].asInt to refused["msg"].asString)
        val folders = signIn(cloud)["data"].asJsonArray.map { it.asJsonObject }
        assertEquals(
            mapOf("INBOX" to 1, "Sent" to 2, "Drafts" to 3, "Trash" to 4, "Junk" to 5, "Archive" to 6),
            folders.associate { it["path"].asString to it["boxType"].asInt }
        )
        assertTrue(folders.all { it["accountId"].asLong == 7L })
    }

    @Test
    fun theListAnswersAFoldersMailsFromTheNewestAndKeepsThemOnTheDevice() {
        val cloud = openMailTab()
        // Asking for the list before signing in answers with code -1.
        assertEquals(-1, list(cloud, "\"beginIndex\": 0, \"endIndex\": 20")["code"].asInt)
        signIn(cloud)
        val messages = list(cloud, "\"beginIndex\": 0, \"endIndex\": 20")["data"].asJsonObject["messages"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("Berth plan", "Shipment delayed", "Welcome aboard"), messages.map { it["subject"].asString })
        assertEquals(listOf(true, true, false), messages.map { it["unread"].asBoolean })
        // UIDs follow the order of adding, so the three INBOX messages get uids 1 to 3. Berth plan
        // is uid 3, which the detail test uses.
        assertEquals("Port Control" to "port.control@harbour.test", messages[1].run { get("senderName").asString to get("senderAddress").asString })
        assertEquals("Shipment delayed", EmailDbController.get().getEmailByIdAndUid(7, "INBOX", messages[1]["uid"].asLong)!!.subject)
        // Newest first, beginIndex 1 to endIndex 2 yields one message, the second newest. The
        // unread filter drops the seen Welcome message.
        assertEquals(listOf("Shipment delayed"), subjects(list(cloud, "\"beginIndex\": 1, \"endIndex\": 2")))
        assertEquals(listOf("Berth plan", "Shipment delayed"), subjects(list(cloud, "\"beginIndex\": 0, \"endIndex\": 20, \"unread\": true")))
    }

    @Test
    fun theDetailAnswersTheBodyAndItsInlineImagesFromTheServerThenFromTheDevice() {
        val cloud = openMailTab()
        // Detail before any sync answers with code -1 and this message. Listing only the newest
        // message, as done below, is enough to allow the detail for uid 3.
        assertEquals(-1 to "邮件同步未完成", detail(cloud, "3").run { get("code").asInt to get("msg").asString })
        signIn(cloud)
        list(cloud, "\"beginIndex\": 0, \"endIndex\": 1")
        val fetched = detail(cloud, "3")["data"].asJsonObject
        assertEquals("Berth plan", fetched["subject"].asString)
        assertEquals("<html><body><img src=\"cid:berth@harbour\"></body></html>", fetched["htmlBody"].asString)
        assertEquals(mapOf("berth@harbour" to Base64.encodeToString(IMAGE, Base64.NO_WRAP)),
            fetched["cidMap"].asJsonObject.entrySet().associate { it.key to it.value.asString })
        val kept = EmailDbController.get().getEmailByIdAndUid(7, "INBOX", 3)!!
        // The stored row leaves htmlBody null and points to the body through a non-empty htmlPath.
        assertEquals(null to true, kept.htmlBody to kept.htmlPath.isNotEmpty())
        list(cloud, "\"beginIndex\": 0, \"endIndex\": 1")
        // With the server stopped, the same detail must come from the device and match the first
        // answer exactly.
        mail.stop()
        assertEquals(fetched, detail(cloud, "3")["data"].asJsonObject)
        // A uid that is not a number, such as "12a", answers with code -1.
        assertEquals(-1, detail(cloud, "12a")["code"].asInt)
    }

    @Test
    fun aMailDeliveredAfterSignInIsInTheListAgainAfterAType9Push() {
        val cloud = openMailTab()
        signIn(cloud)
        list(cloud, "\"beginIndex\": 0, \"endIndex\": 20")
        // This message arrives after the first listing. The type 9 push triggers a list answer to
        // a callback the test did not issue, so the JSON is cut out after the first "(".
        user.deliver(message("Crane maintenance", "Harbour Ops"))
        EventBus.getDefault().post(PushBean().apply { pushType = 9 })
        val web = shadowOf(cloud.mDatabind.webView)
        assertTrue(host!!.runUntil { web.lastEvaluatedJavascript.contains("Crane maintenance") })
        val messages = JsonParser.parseString(web.lastEvaluatedJavascript.substringAfter("(").removeSuffix(")"))
            .asJsonObject["data"].asJsonObject["messages"].asJsonArray.map { it.asJsonObject }
        assertEquals("Crane maintenance" to true, messages[0].run { get("subject").asString to get("unread").asBoolean })
        assertEquals(4, messages.size)
    }

    companion object {
        const val ADDRESS = "alice@harbour.test"
        const val PASSWORD = "harbour-secret"
        /**
         * These bytes are the inline attachment. The detail test compares them with cidMap as
         * Base64 in NO_WRAP form.
         */
        val IMAGE = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
    }
}
