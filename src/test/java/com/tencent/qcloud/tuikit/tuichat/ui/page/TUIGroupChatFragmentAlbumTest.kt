/*
 * Sends media from the chat's album picker with a caption typed in the input, then sends a camera
 * photo. PickerDevice creates the picture and video before the chat opens and performs the taps
 * inside the picker. The sent rows are read back from the adapter's data.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.page

import android.graphics.BitmapFactory
import android.widget.EditText
import com.android.steadywork.app.util.PickerDevice
import com.tencent.qcloud.tuikit.tuichat.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import com.luck.picture.lib.R as PickerR

/**
 * Native graphics mode makes decoded bitmaps carry their real pixel size, which the width check at
 * the end needs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TUIGroupChatFragmentAlbumTest {
    private var page: ChatPage? = null

    @After
    fun tearDown() {
        page?.host?.stop()
    }

    @Test
    fun theAlbumSendsThePicturesAndVideosPickedWithTheCaptionAndTheCameraItsPhoto() {
        val device = PickerDevice()
        val picture = device.picture("a.jpg", 64, 48)
        val video = device.video("b.mp4")
        val page = ChatPage().also { page = it }
        val host = page.host
        val input = page.fragment.requireView().findViewById<EditText>(R.id.chat_input)
        input.setText("For the quotation")
        val before = page.adapter().itemCount
        device.tap(host, R.id.chat_album)
        // The two picker items are checked by index, the second before the first.
        device.tap(host, PickerR.id.btnCheck, 1)
        device.tap(host, PickerR.id.btnCheck, 0)
        device.tap(host, PickerR.id.ps_complete_select)
        // The two media messages plus the caption give three new rows.
        assertTrue(host.runUntil { page.adapter().itemCount == before + 3 })
        val sent = page.adapter().data.takeLast(3)
        assertTrue(sent.all { it.isSelf })
        // The picture (type 3) and the video (type 5) come first, then the caption as a text
        // message (type 1).
        assertEquals(listOf(3, 5, 1), sent.map { it.msgType })
        assertEquals(listOf("[Picture]", "[Video]", "For the quotation"), sent.map { it.extra })
        // Each media message's url names a file whose bytes are identical to the picked file's
        // bytes.
        assertEquals(listOf(picture, video).map { it.readBytes().toList() }, sent.take(2).map { File(it.url).readBytes().toList() })
        // Sending clears the input.
        assertEquals("", input.text.toString())

        device.tap(host, R.id.chat_camera)
        device.takePhoto(host, page.fragment.requireActivity(), 300, 200)
        // The photo adds a fourth row after the earlier three.
        assertTrue(host.runUntil { page.adapter().itemCount == before + 4 })
        val photo = page.adapter().data.last()
        assertEquals(listOf(true, 3), listOf(photo.isSelf, photo.msgType))
        // A photo taken at 300 by 200 is stored at its full width of 300.
        assertEquals(300, BitmapFactory.decodeFile(photo.url).width)
    }
}
