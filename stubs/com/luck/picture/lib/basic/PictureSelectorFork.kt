// Stand-in for the members of the maker's fork of PictureSelector that v3.11.1 (served, used for
// the rest) lacks: the chat album's caption box. The fork shows, under the album, a box with the
// chat's text, emoji and @ names; this stand-in has no box, so the text set here is what the
// text callback hands back when the album closes.
package com.luck.picture.lib.basic

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.SelectMainStyle
import java.util.WeakHashMap

private class ChatBox {
    var emojiList: List<String> = emptyList()
    var atNames: List<String> = emptyList()
    var atIds: List<String> = emptyList()
    var groupType = 0
    var editTextContent = ""
    var chat = false
    var showEditText = true
}

private val boxes = WeakHashMap<PictureSelectionModel, ChatBox>()

private val PictureSelectionModel.box: ChatBox
    get() = boxes.getOrPut(this) { ChatBox() }

fun PictureSelectionModel.setSteadyEmojiList(list: List<String>) = apply { box.emojiList = list }

fun PictureSelectionModel.setAtNames(names: List<String>) = apply { box.atNames = names }

fun PictureSelectionModel.setAtIds(ids: List<String>) = apply { box.atIds = ids }

fun PictureSelectionModel.setGroupType(type: Int) = apply { box.groupType = type }

fun PictureSelectionModel.setEditTextContent(content: String) = apply { box.editTextContent = content }

fun PictureSelectionModel.isChat(chat: Boolean) = apply { box.chat = chat }

fun PictureSelectionModel.isShowEditText(show: Boolean) = apply { box.showEditText = show }

/** The text in the caption box. */
fun PictureSelectionModel.getEditTextContent(): String = box.editTextContent

/** Tapping a picture opens its preview (and not its selection). */
fun PictureSelectionModel.isDirectSelectPreview(direct: Boolean) = isPreviewImage(direct)

/** Whether the preview hides its complete button: v3.11.1 always shows it, as for false, the one value the app passes. */
@Suppress("UNUSED_PARAMETER")
fun SelectMainStyle.setPreviewGoneCompleteSelect(gone: Boolean) {
}

/**
 * Opens the album; when it closes (picked or cancelled) a chat album hands [textCall] the emoji
 * list, the @ names and the text of its caption box first, then [call] the result.
 */
fun PictureSelectionModel.forResult(
    call: OnResultCallbackListener<LocalMedia>,
    textCall: (List<String>, List<String>, String) -> Unit
) {
    val box = box
    val handBack = { if (box.chat && box.showEditText) textCall(box.emojiList, box.atNames, box.editTextContent) }
    forResult(object : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: ArrayList<LocalMedia>) {
            handBack()
            call.onResult(result)
        }

        override fun onCancel() {
            handBack()
            call.onCancel()
        }
    })
}
