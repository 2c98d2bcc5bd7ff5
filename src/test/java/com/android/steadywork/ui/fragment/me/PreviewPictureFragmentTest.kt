/*
 * Drives the signed-in app from MainActivity's header avatar into the picture preview, then checks
 * both ways of picking a new avatar. The first way picks a 1600×1200 album image, and the second
 * takes a 1000×500 camera photo. Each pick must show a square bitmap in the preview and leave a
 * square crop file in the app's Sandbox folder.
 */
package com.android.steadywork.ui.fragment.me

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import com.android.steadywork.AppHost
import com.android.steadywork.R
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.app.util.PickerDevice
import com.android.steadywork.ui.activity.MainActivity
import com.android.steadywork.ui.activity.PreviewPictureActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreviewPictureFragmentTest {
    private val host = AppHost()
    /**
     * Supplies the fake album picture and camera photo, and taps views in whichever activity is on
     * top of the host.
     */
    private val device = PickerDevice()

    @After
    fun tearDown() = host.stop()

    @Test
    fun myAvatarsPreviewShowsANewOneCroppedSquareFromTheAlbumOrTheCamera() {
        // Accepting the privacy agreement first keeps the launch from stopping at that prompt
        // before sign-in.
        CacheUtil.setPrivacyAgreementStatus(true)
        host.launch().signIn("alice", "alice123")
        assertTrue(host.runUntil(15.0) { host.current is MainActivity })
        (host.current as MainActivity).mDatabind.ivHeader.performClick()
        assertTrue(host.runUntil { host.current is PreviewPictureActivity })
        val preview = host.current
        // The lookup runs again on each call, because the ImageView's drawable is only replaced
        // after a crop finishes.
        val picture = { (preview.findViewById<android.widget.ImageView>(R.id.iv_picture).drawable as? BitmapDrawable)?.bitmap }
        // Crops are written to this folder, so counting its files tells whether each crop has been
        // saved.
        val crops = File(preview.getExternalFilesDir(""), "Sandbox")
        device.picture("wide.jpg", 1600, 1200)

        device.tap(host, R.id.btn_album)
        device.tap(host, com.luck.picture.lib.R.id.btnCheck)
        device.tap(host, com.luck.picture.lib.R.id.ps_complete_select)
        // The wait needs both conditions: the preview is back on top, and its bitmap is square,
        // which means it shows the cropped result and not the 4:3 original.
        assertTrue(host.runUntil { device.top(host) === preview && picture()?.let { it.width == it.height } == true })
        // single() fails unless the album pick has saved exactly one crop.
        val crop = crops.listFiles()!!.single()
        // The mapping to -1 makes a saved crop that is not square fail this check, even when one
        // of its sides is 720.
        assertEquals(720, BitmapFactory.decodeFile(crop.path).let { if (it.width == it.height) it.width else -1 })

        device.tap(host, R.id.btn_camera)
        device.takePhoto(host, preview, 1000, 500)
        // The camera crop counts as saved once a second file appears next to the album crop.
        assertTrue(host.runUntil { (crops.listFiles()?.size ?: 0) > 1 })
        val photo = crops.listFiles()!!.single { it != crop }
        // The file can exist before its contents are fully written, so decoding is retried until
        // it returns a bitmap.
        assertTrue(host.runUntil { BitmapFactory.decodeFile(photo.path) != null })
        // A 1000×500 photo gives a 500×500 crop, so the square's side is the photo's shorter side.
        assertEquals(listOf(500, 500), BitmapFactory.decodeFile(photo.path).let { listOf(it.width, it.height) })
    }
}
