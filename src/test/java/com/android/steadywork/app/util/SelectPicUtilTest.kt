/*
 * Drives SelectPicUtil's pickers, camera, preview and editor from a real AppCompatActivity under
 * Robolectric. PickerDevice supplies the gallery files, the taps and the photos, and AppHost runs
 * the app until a condition holds. Each test starts a picker, taps the picture library's views by
 * id, then waits with runUntil for the listener to fire. Results are compared by file content hash
 * or by decoded bitmap size, not by path. A test that opens a second picker calls device.pause()
 * first, and tearDown stops the host after every test.
 */
package com.android.steadywork.app.util

import android.graphics.BitmapFactory
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.android.steadywork.AppHost
import com.luck.picture.lib.R
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** SelectPicUtil called as the app's screens call it, from a screen of the app's. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SelectPicUtilTest {
    private val device = PickerDevice()
    private val host = AppHost()
    /**
     * The caller is built, set up and added to host.controllers before any test runs, and every
     * picker below is launched from it.
     */
    private val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { host.controllers += it }.get()

    @After
    fun tearDown() = host.stop()

    /** Checks the gallery's items at [indexes] (newest first) and taps the complete button. */
    private fun pick(vararg indexes: Int) {
        // The boxes are ticked in the order given, and the pickers hand back media in that tick
        // order; the tests check this order.
        indexes.forEach { device.tap(host, R.id.btnCheck, it) }
        device.tap(host, R.id.ps_complete_select)
    }

    /**
     * Compares contents by hash because getLocalMediaPath may return a crop or sandbox copy at a
     * different path; a null path fails the test through the !!.
     */
    private fun bytes(path: String?) = File(path!!).readBytes().contentHashCode()

    /**
     * Decodes the file and gives its size as "WxH", for example "300x200".
     */
    private fun size(path: String) = BitmapFactory.decodeFile(path).let { "${it.width}x${it.height}" }

    @Test
    fun chatAlbumHandsBackItsCaptionBoxAndThePicturesAndVideosPicked() {
        val picture = device.picture("a.jpg", 64, 48)
        device.picture("b.jpg", 64, 48)
        val video = device.video("c.mp4")
        val told = mutableListOf<Any>()
        SelectPicUtil.selectPicAndVideo(caller, emptyList(), 9, false, listOf("[smile]"), listOf("bob"), listOf("u2"), "hi @bob", 2, 0,
            { media, text -> told.addAll(listOf(media, text)) }, { emoji, names, text -> told.addAll(listOf(emoji, names, text)) })
        // With the newest item first, index 2 is a.jpg and index 0 is c.mp4, so the media list
        // comes back as picture, then video.
        pick(2, 0)
        // Five entries are expected: three from the second listener (emoji, names, text), then two
        // from the first (media, text). So the second listener is called before the first.
        assertTrue(host.runUntil { told.size == 5 })
        assertEquals(listOf(listOf("[smile]"), listOf("bob"), "hi @bob"), told.subList(0, 3))
        @Suppress("UNCHECKED_CAST")
        val media = told[3] as List<LocalMedia>
        assertEquals(listOf(bytes(picture.path), bytes(video.path)), media.map { bytes(SelectPicUtil.getLocalMediaPath(it)) })
        assertEquals("hi @bob", told[4])

        var videos: List<LocalMedia>? = null
        device.pause()
        // ofVideo limits the gallery to videos, so index 0 is c.mp4.
        SelectPicUtil.selectPicAndVideo(caller, emptyList(), 9, SelectMimeType.ofVideo()) { videos = it }
        pick(0)
        assertTrue(host.runUntil { videos != null })
        assertEquals(listOf(bytes(video.path)), videos!!.map { bytes(SelectPicUtil.getLocalMediaPath(it)) })
    }

    @Test
    fun theCameraHandsOnThePhotoTaken() {
        var path: String? = null
        SelectPicUtil.photograph(caller) { path = it }
        device.takePhoto(host, caller, 300, 200)
        assertTrue(host.runUntil { path != null })
        // The path handed back decodes to the size the device photographed.
        assertEquals("300x200", size(path!!))

        var media: LocalMedia? = null
        device.pause()
        SelectPicUtil.photographCropResultLocalMedia(caller) { media = it }
        device.takePhoto(host, caller, 200, 100)
        assertTrue(host.runUntil { media != null })
        assertEquals("200x100", size(media!!.availablePath))
    }

    @Test
    fun theOtherPicksHandTheirListenersWhatTheirCallbacksSay() {
        device.picture("gif.gif", 40, 40, "image/gif")
        val large = device.picture("large.jpg", 1200, 900)
        var path: String? = null
        SelectPicUtil.selectSingle(caller) { path = it }
        pick(0)
        assertTrue(host.runUntil { path != null })
        // Index 0 is large.jpg, the newest. The returned file keeps 1200x900 but has fewer bytes
        // than the original.
        assertEquals("1200x900", size(path!!))
        assertTrue(File(path!!).length() < large.length())

        val told = mutableListOf<Any>()
        device.pause()
        SelectPicUtil.selectPic(caller, emptyList(), 9, emptyList(), emptyList(), emptyList(), "caption", 1,
            { media, text -> told.addAll(listOf(media.size, text)) }, { _, _, text -> told.add(text) })
        val checks = { host.views(device.top(host).window.decorView).count { it.id == R.id.btnCheck && it.isShown } }
        host.runUntil { checks() > 0 }
        // Only one check box is shown, although the gallery holds both the gif and the jpeg.
        assertEquals(1, checks())
        pick(0)
        assertTrue(host.runUntil { told.size == 3 })
        // The text from the second listener comes first, then the media count (1) and the text
        // from the first listener.
        assertEquals(listOf("caption", 1, "caption"), told)

        var posted: List<LocalMedia>? = null
        device.pause()
        SelectPicUtil.selectPostMultiple2(caller, emptyList(), 1, 0, 1, object : SelectPicUtil.OnSelectResultListener {
            override fun onResult(result: List<LocalMedia>) {
                posted = result
            }
        })
        // The item is opened by its picture, selected from the preview, and confirmed with the
        // complete button at index 1. The bytes returned equal the original large.jpg.
        device.tap(host, R.id.ivPicture, item = true)
        device.tap(host, R.id.select_click_area)
        device.tap(host, R.id.ps_complete_select, 1)
        assertTrue(host.runUntil { posted != null })
        assertEquals(listOf(bytes(large.path)), posted!!.map { bytes(SelectPicUtil.getLocalMediaPath(it)) })
    }

    @Test
    fun thePreviewShowsTheListAndTheEditorHandsBackItsCopy() {
        val picture = device.picture("a.jpg", 64, 48)
        val media = LocalMedia.generateLocalMedia(caller, picture.path)
        val video = LocalMedia.generateLocalMedia(caller, device.video("b.mp4").path)
        SelectPicUtil.preview(caller, 1, arrayListOf(media, video))
        // Index 1 of the two-item list is shown as "2/2".
        assertTrue(host.runUntil { host.views(device.top(host).window.decorView).any { it.id == R.id.ps_tv_title && (it as TextView).text == "2/2" } })
        device.tap(host, R.id.iv_play_video)
        val player = host.views(device.top(host).window.decorView).filterIsInstance<VideoView>().single()
        assertEquals(listOf("file://" + video.path, true), listOf(shadowOf(player).videoURIString, player.isPlaying))

        var sent: List<LocalMedia>? = null
        device.pause()
        SelectPicUtil.selectPicAndVideo(caller, emptyList(), 9, false, emptyList(), emptyList(), emptyList(), "", 1, 100,
            { list, _ -> sent = list }, { _, _, _ -> })
        // Index 1 is a.jpg, because b.mp4 is newer; the editor then writes one file into the
        // Sandbox folder.
        device.tap(host, R.id.ivPicture, 1, item = true)
        val sandbox = File(caller.getExternalFilesDir(""), "Sandbox")
        device.tap(host, R.id.ps_tv_editor)
        assertTrue(host.runUntil { sandbox.list()!!.size == 1 })
        device.tap(host, R.id.ps_complete_select, 1)
        assertTrue(host.runUntil { sent != null })
        val edited = SelectPicUtil.getLocalMediaPath(sent!!.single())!!
        // The edited copy is named with a CROP_ prefix and keeps the 64x48 size.
        assertTrue(File(edited).name.startsWith("CROP_"))
        assertEquals("64x48", size(edited))

        SelectPicUtil.toEditMsg(media, caller, 100)
        assertTrue(host.runUntil { sandbox.list()!!.size == 2 })
        assertEquals(listOf("64x48", "64x48"), sandbox.listFiles()!!.map { size(it.path) })
    }

    @Test
    fun anEditOfAPictureGoneSincePickingOpensNoEditorAndKeepsTheAppRunning() {
        val picture = device.picture("gone.jpg", 64, 48)
        val media = LocalMedia.generateLocalMedia(caller, picture.path)
        picture.delete()
        val fragment = Fragment().also { caller.supportFragmentManager.beginTransaction().add(it, null).commitNow() }
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions are collected instead of ending the run. The old handler is restored
        // in finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            SelectPicUtil.toEditMsg(media, caller, 100)
            EditMediaInterceptListener(100).onStartMediaEdit(fragment, media, 0)
            // This waits for two crashes that must not come, so the wait is expected to run out,
            // leaving the list empty.
            host.runUntil(3.0) { crashes.size == 2 }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun theAlbumsKeepTheirLimitsOfPicturesAndOfVideos() {
        repeat(6) { device.video("$it.mp4") }
        repeat(2) { device.picture("$it.jpg", 32, 32) }
        var picked: List<LocalMedia>? = null
        SelectPicUtil.selectPicAndVideo(caller, emptyList(), 2, SelectMimeType.ofAll()) { picked = it }
        // Indexes 0 and 1 are the pictures and 2 to 7 are the videos. With a limit of 2, index 3
        // is refused, leaving the video at 2 and the picture at 0.
        pick(2, 0, 3)
        assertTrue(host.runUntil { picked != null })
        assertEquals(listOf("video/mp4", "image/jpeg"), picked!!.map { it.mimeType })

        picked = null
        device.pause()
        SelectPicUtil.selectPostMultiple(caller, emptyList(), 9) { picked = it }
        pick(*IntArray(8) { it })
        assertTrue(host.runUntil { picked != null })
        // All 8 items are ticked under a limit of 9, yet only 2 pictures and 5 videos come back.
        assertEquals(listOf(2, 5), picked!!.partition { it.mimeType == "image/jpeg" }.toList().map { it.size })
    }

    @Test
    fun getLocalMediaPathTakesTheCropThenTheSandboxCopyThenThePath() {
        val media = LocalMedia().apply { path = "content://media/external/images/media/1" }
        // With only path set, the path is returned; sandboxPath then overrides it, and cutPath
        // overrides both.
        assertEquals(media.path, SelectPicUtil.getLocalMediaPath(media))
        media.sandboxPath = "/sandbox/1.jpg"
        assertEquals("/sandbox/1.jpg", SelectPicUtil.getLocalMediaPath(media))
        media.cutPath = "/crop/1.jpg"
        assertEquals("/crop/1.jpg", SelectPicUtil.getLocalMediaPath(media))
    }
}
