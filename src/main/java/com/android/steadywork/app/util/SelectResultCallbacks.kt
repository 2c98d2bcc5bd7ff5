package com.android.steadywork.app.util

import com.luck.picture.lib.basic.PictureSelectionModel
import com.luck.picture.lib.basic.getEditTextContent
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

/** Hands the listener the media picked; a cancelled pick hands it nothing. */
open class SelectMultipleResultCallback(private val listener: (List<LocalMedia>) -> Unit) :
    OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: ArrayList<LocalMedia>) = listener(result)

    override fun onCancel() {}
}

typealias SingleSelectResultCallback = SelectMultipleResultCallback
typealias SelectPostMultipleResultCallback = SelectMultipleResultCallback

class SelectPostMultiple2ResultCallback(listener: SelectPicUtil.OnSelectResultListener) :
    SelectMultipleResultCallback(listener::onResult)

/** The chat album's media, with the text of its caption box. */
class MultiSelectResultCallback(
    listener: (List<LocalMedia>, editTextContent: String) -> Unit,
    model: PictureSelectionModel
) : SelectMultipleResultCallback({ listener(it, model.getEditTextContent()) })

typealias SelectPicResultCallback = MultiSelectResultCallback

/** The one picture taken or picked. */
class PhotographLocalMediaResultCallback(listener: (LocalMedia) -> Unit) :
    SelectMultipleResultCallback({ listener(it[0]) })

/** The path of the one picture taken or picked: its compressed file, or the path getLocalMediaPath picks. */
class PhotographResultCallback(listener: (String) -> Unit) : SelectMultipleResultCallback({
    val media = it[0]
    listener(if (media.isCompressed) media.compressPath else SelectPicUtil.getLocalMediaPath(media)!!)
})

typealias SelectSingleResultCallback = PhotographResultCallback
typealias PhotographCropResultCallback = PhotographResultCallback
typealias SelectSingleCropResultCallback = PhotographResultCallback
