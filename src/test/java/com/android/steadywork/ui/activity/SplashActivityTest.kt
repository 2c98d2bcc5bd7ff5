/*
 * Launches the app under Robolectric through an AppHost that serves seeded data from a local
 * server, and checks which screen the splash leads to for each kind of start. The start-up state
 * is set before launch in three ways: CacheUtil values (agreement, token, saved country), edits to
 * the host's seed files, and system properties that redirect the config URLs. Each test waits with
 * runUntil until the expected activity is current. Every host a test creates is stored in host so
 * that tearDown stops it. Hosts that a test stops itself are the exception.
 */
package com.android.steadywork.ui.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.android.steadywork.AppHost
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.config.AppConfig
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.ui.activity.login.LoginActivity
import com.android.steadywork.ui.fragment.login.ChooseCompanyFragment
import com.android.steadywork.ui.fragment.upgrade.IMUpgradeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * Holds the latest host for tearDown. Tests that need a second launch stop the first host and
     * reassign this field, so only one host is live at a time.
     */
    private var host: AppHost? = null

    @After
    fun tearDown() {
        // This call is null-aware because a test can fail before any host exists.
        host?.stop()
    }

    /**
     * The edit callback gets the host's data directory before launch, so a test can rewrite seed
     * files. The host is stored before launch runs, so tearDown reaches it even if launch throws.
     */
    private fun start(intent: Intent? = null, edit: (File) -> Unit = {}): AppHost =
        AppHost(edit).also { host = it }.launch(intent)

    private fun dialog(h: AppHost): MaterialDialog {
        // Fails the test if no MaterialDialog shows before runUntil gives up. The cast on the next
        // line relies on this wait.
        assertTrue(h.runUntil { h.latestDialog() is MaterialDialog })
        return h.latestDialog() as MaterialDialog
    }

    private fun signIn(h: AppHost, account: String, password: String) = h.signIn(account, password)

    /**
     * Rewrites config.json with a plain text transform. Tests use exact string replacements, so a
     * change in the seed's spacing makes the replace do nothing and the later assertion fail.
     */
    private fun editConfig(data: File, change: (String) -> String) {
        val file = File(data, "config.json")
        file.writeText(change(file.readText()))
    }

    @Test
    fun firstStartAgreesDownloadsResourcesAndOpensLogin() {
        val h = start()
        // With no agreement stored, the first launch shows the privacy dialog. Its positive button
        // records the agreement and lets the start-up continue.
        dialog(h).getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(CacheUtil.getPrivacyAgreementStatus())
        assertTrue(h.runUntil { h.current is LoginActivity })
        // The resources are fetched and unzipped after agreeing. The cached config for "1.0.12"
        // must list at least one resource, and getResUpdate must report none of them by name and
        // hash.
        assertTrue(File(AppConfig.UNZIP_PATH, "country.json").isFile)
        val resources = CacheUtil.getConfigResponse("1.0.12")!!.resources
        assertTrue(resources.isNotEmpty() && resources.none { CacheUtil.getResUpdate(it.resourceName, it.resourceHash) })
    }

    @Test
    fun signInRunsTheLoginChainIntoMain() {
        // The agreement is preset so that the splash skips the privacy dialog and shows login.
        CacheUtil.setPrivacyAgreementStatus(true)
        val h = start()
        signIn(h, "alice", "alice123")
        assertTrue(h.runUntil(15.0) { h.current is MainActivity })
        // The seeded account's current tenant is 101. The enterprise list is kept in the order
        // 102, 101. The IM mapping is also filled for 102, which is not the current tenant.
        assertEquals(101, com.android.steadywork.app.appViewModel.currentTenantId.value)
        assertEquals(listOf(102, 101), CacheUtil.getEnterpriseList().map { it.tenantId })
        assertNotNull(com.im.imsdk.mapping.TenantImUserIdMapping.tenantIdImUserIdMap[102])
    }

    @Test
    fun accountWithoutCompanyChoosesOne() {
        CacheUtil.setPrivacyAgreementStatus(true)
        val h = start()
        signIn(h, "bob", "bob123")
        assertTrue(h.runUntil { h.current is ContainerActivity })
        assertEquals(ChooseCompanyFragment::class.java.canonicalName, h.current.intent.getStringExtra("fragmentName"))
        val list = h.current.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        // Waits until the first row is bound before reading the adapter count or clicking the row.
        assertTrue(h.runUntil { list.findViewHolderForAdapterPosition(0) != null })
        assertEquals(1, list.adapter!!.itemCount)
        // Picking the only company finishes the chain. After that, both the view model and
        // CacheUtil hold tenant 101.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(h.runUntil(15.0) { h.current is MainActivity })
        assertEquals(101, com.android.steadywork.app.appViewModel.currentTenantId.value)
        assertEquals(101, CacheUtil.getCurrentEnterprise()!!.tenantId)
    }

    @Test
    fun refusedTokenOpensLoginAndNetworkErrorOffersRetry() {
        CacheUtil.setPrivacyAgreementStatus(true)
        // The server rejects this token, so the splash falls back to login instead of opening
        // main.
        CacheUtil.setToken("no-such-token")
        val h = start()
        assertTrue(h.runUntil { h.current is LoginActivity })
        // The token is set again so that the second launch also starts with a token.
        host!!.stop()
        CacheUtil.setToken("no-such-token")
        // This host is built without start so the config URLs can be changed before launch. Port 1
        // on loopback refuses connections, so the config request fails and the retry button
        // appears.
        val h2 = AppHost().also { host = it }
        System.setProperty("steadywork.configUrl", "http://127.0.0.1:1/config")
        System.setProperty("steadywork.configUrlCn", "http://127.0.0.1:1/cn/config")
        h2.launch()
        val retry = h2.current.findViewById<View>(R.id.btn_retry)
        assertTrue(h2.runUntil { retry.visibility == View.VISIBLE })
        // After the failure, the URLs are pointed at this host's server. The click on retry then
        // succeeds and reaches login.
        System.setProperty("steadywork.configUrl", "http://127.0.0.1:${h2.server.port()}/config")
        System.setProperty("steadywork.configUrlCn", "http://127.0.0.1:${h2.server.port()}/cn/config")
        retry.performClick()
        assertTrue(h2.runUntil { h2.current is LoginActivity })
    }

    @Test
    fun savedCountryAsksItsConfigUrlAndTheHintSwitchesUrl() {
        CacheUtil.setPrivacyAgreementStatus(true)
        // A saved country of "CN" makes the splash ask the Cn config URL. The base URL check below
        // confirms this.
        CacheUtil.setConfigCountryCode("CN")
        val h = start()
        assertTrue(h.runUntil { h.current is LoginActivity })
        assertTrue(CacheUtil.getBaseUrl().endsWith("/cn/config"))
        host!!.stop()
        // The socket from ServerSocket(0) listens but never answers, so the request to the Cn URL
        // hangs instead of failing. The second host's own server stays reachable for the switch
        // made below.
        java.net.ServerSocket(0).use { silent ->
            val h2 = AppHost().also { host = it }
            val port = h2.server.port()
            System.setProperty("steadywork.configUrlCn", "http://127.0.0.1:${silent.localPort}/cn/config")
            h2.launch()
            // Advances the main looper clock by 11 seconds. The test expects the network hint to
            // be visible after that time.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11))
            val hint = h2.current.findViewById<View>(R.id.net_work_tv)
            assertEquals(View.VISIBLE, hint.visibility)
            // The hint opens a dialog. Picking rb_config_url and confirming makes the app use the
            // default config URL, now pointed at the host's server, and resets the saved country
            // to defaultCountryCode.
            hint.performClick()
            assertTrue(h2.runUntil { h2.latestDialog() != null })
            val popup = h2.latestDialog()!!.window!!.decorView
            popup.findViewById<View>(R.id.rb_config_url).performClick()
            System.setProperty("steadywork.configUrl", "http://127.0.0.1:$port/config")
            popup.findViewById<View>(R.id.btn_confirm).performClick()
            assertTrue(h2.runUntil { h2.current is LoginActivity })
            assertEquals(AppConfig.defaultCountryCode, CacheUtil.getConfigCountryCode())
        }
    }

    @Test
    fun maintenanceOpensMaintainActivity() {
        CacheUtil.setPrivacyAgreementStatus(true)
        // Turning the maintenance flag on in config.json routes to MaintainActivity. The config
        // data arrives there as the serializable "data" extra.
        val h = start { data -> editConfig(data) { it.replace("\"isMaintenance\": false", "\"isMaintenance\": true") } }
        assertTrue(h.runUntil { h.current is MaintainActivity })
        assertNotNull(h.current.intent.getSerializableExtra("data"))
    }

    @Test
    fun updateDialogCanBeIgnoredOnlyWhenNotForced() {
        CacheUtil.setPrivacyAgreementStatus(true)
        // With newAppVersion "2.0" and isUpdate 2, the update dialog offers Update but not Ignore.
        // With isUpdate 1, the negative button ignores the update, stores "2.0" as the ignored
        // version, and start-up goes on to login.
        val forced = start { data -> editConfig(data) { it.replace("\"newAppVersion\": \"\"", "\"newAppVersion\": \"2.0\"").replace("\"isUpdate\": 0", "\"isUpdate\": 2") } }
        val first = dialog(forced)
        // The texts are read from the whole screen, so this check covers every button label that
        // is showing.
        assertTrue("Update" in forced.screenTexts() && "Ignore" !in forced.screenTexts())
        first.dismiss()
        host!!.stop()
        val optional = start { data -> editConfig(data) { it.replace("\"newAppVersion\": \"\"", "\"newAppVersion\": \"2.0\"").replace("\"isUpdate\": 0", "\"isUpdate\": 1") } }
        dialog(optional).getActionButton(WhichButton.NEGATIVE).performClick()
        assertEquals("2.0", CacheUtil.getIgnoreNewAppVersion())
        assertTrue(optional.runUntil { optional.current is LoginActivity })
    }

    @Test
    fun warmStartOpensMainWithoutConfigOrImUpgradeWithOldDatabases() {
        CacheUtil.setPrivacyAgreementStatus(true)
        val h = start()
        signIn(h, "alice", "alice123")
        assertTrue(h.runUntil(15.0) { h.current is MainActivity })
        // With the config URL refused, this launch can only reach main if a signed-in warm start
        // makes no config request. This host is not stored in host, so it is stopped explicitly.
        System.setProperty("steadywork.configUrl", "http://127.0.0.1:1/config")
        val warm = AppHost().also { it.controllers.clear() }.launch()
        assertTrue(warm.runUntil { warm.current is MainActivity })
        warm.stop()
        val app = RuntimeEnvironment.getApplication()
        // Creates two old-style databases, each with one message row. The next launch has to pass
        // through IMUpgradeFragment, merge the rows into "im_sw1001" and delete both files.
        for ((name, row) in listOf("sw1001.db" to "('m1', 'hello')", "sw1001_2.db" to "('m2', 'again')")) {
            app.openOrCreateDatabase(name, 0, null).use {
                it.execSQL("CREATE TABLE message (id TEXT, content TEXT)")
                it.execSQL("INSERT INTO message VALUES $row")
            }
        }
        val upgrade = AppHost().launch()
        assertTrue(upgrade.runUntil { upgrade.current is ContainerActivity })
        assertEquals(IMUpgradeFragment::class.java.canonicalName, upgrade.current.intent.getStringExtra("fragmentName"))
        assertTrue(upgrade.runUntil { upgrade.current is MainActivity })
        assertTrue(!app.getDatabasePath("sw1001.db").exists() && !app.getDatabasePath("sw1001_2.db").exists())
        // The generateSequence reads each content value until moveToNext returns false. Ordering
        // by id gives "hello" from m1, then "again" from m2.
        app.openOrCreateDatabase("im_sw1001", 0, null).use { db ->
            db.rawQuery("SELECT content FROM message ORDER BY id", null).use { assertEquals(listOf("hello", "again"), generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()) }
        }
        upgrade.stop()
    }

    @Test
    fun startedFromOutsideKeepsShareSchemeAndPush() {
        // The file holds "hello", which is 5 bytes. That is why shareUriSize is expected to be 5L.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "a.txt").apply { writeText("hello") }
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        start(share)
        assertEquals(Uri.fromFile(file), App.shareUri)
        assertEquals("text/plain", App.shareUriType)
        assertEquals(5L, App.shareUriSize)
        host!!.stop()
        // JMessageExtra is JSON whose n_extras field is itself an escaped JSON string. Its groupId
        // "g1" must reach openedPushBean, and the scheme URI must be posted to
        // openPageBySchemeEvent.
        val push = Intent(Intent.ACTION_MAIN).setData(Uri.parse("steadywork://open/page"))
            .putExtra("JMessageExtra", "{\"n_extras\":\"{\\\"pushType\\\":1,\\\"groupId\\\":\\\"g1\\\"}\"}")
        start(push)
        assertEquals("g1", App.openedPushBean!!.groupId)
        assertEquals(Uri.parse("steadywork://open/page"), com.android.steadywork.app.eventViewModel.openPageBySchemeEvent.value)
    }
}
