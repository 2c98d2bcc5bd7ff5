/*
 * Opens the PictureSelector gallery, camera, preview and crop screens with fixed settings for each
 * use (chat, posts, single picks, square crops) and passes the results to callbacks or lambdas
 * supplied by callers. Each public entry builds a selector chain and attaches the shared Glide
 * image engine and the sandbox file engine, plus a compress engine where needed. The chain then
 * ends in forResult or startActivityPreview. getSandboxPath supplies the app-private "Sandbox"
 * directory that both crop engines, buildOptions and both toEditMsg overloads write into.
 * wxUiStyle builds the shared picker look; only its complete-button labels change between callers.
 */
package com.android.steadywork.app.util

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.android.steadywork.R
import com.android.steadywork.app.App
import com.bumptech.glide.Glide
import com.imaging.b_2
import com.luck.picture.lib.basic.*
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.luck.picture.lib.utils.DateUtils
import com.luck.picture.lib.utils.DensityUtil
import com.yalantis.ucrop.UCrop

import java.io.File

/**
 * Holds no fields, so no entry point depends on an earlier call having been made.
 */
object SelectPicUtil {

    /**
     * Object-style callback used in this object only by selectPostMultiple2, for callers that pass
     * an implementation instead of a Kotlin lambda.
     */
    interface OnSelectResultListener {
        fun onResult(result: List<LocalMedia>)
    }

    /**
     * UCrop settings shared by the two crop engines: a fixed crop box with no free-style resizing,
     * hidden bottom controls, no frame or grid, and output written into the sandbox directory.
     * getSandboxPath() is asserted non-null, so building these options needs the external files
     * directory to be available.
     */
    private fun buildOptions(): UCrop.Options {
        val options = UCrop.Options()
        //设置底部控件是否隐藏
        options.setHideBottomControls(true)
        //设置是否支持自由裁剪
        options.setFreeStyleCropEnabled(false)

        options.setShowCropFrame(false)

// 不显示裁剪网格线
        options.setShowCropGrid(false)

        //是否显示圆形裁剪区域
        options.setCircleDimmedLayer(false)

        //设置裁剪路径
        options.setCropOutputPathDir(getSandboxPath()!!)

        //拖动时是否平滑回中心
        options.isCropDragSmoothToCenter(false)

        //是否使用自定义方式加载图片
        options.isUseCustomLoaderBitmap(false)

        //是否禁止裁剪Gif/Webp
        options.isForbidCropGifWebp(false)

        //是否禁止跳过多图裁剪
        options.isForbidSkipMultipleCrop(false)

        //最大缩放倍数
        options.setMaxScaleMultiplier(100F)

        return options
    }

    /**
     * Style value handed to b_2.f before each edit: 375 with every bit of b_2.j[2] cleared by
     * disableFeatures.
     */
    private fun buildStyle(): Int {
        return disableFeatures(375, 2)
    }

    /**
     * 从 value 中去掉 b_2.j 里下标在 features 中的那些标志位
     */
    private fun disableFeatures(
        value: Int,
        vararg features: Int
    ): Int {
        // mask collects the entry of every b_2.j index listed in features. The loop runs over
        // b_2.j rather than over features, so an index outside b_2.j is never matched and a
        // repeated index is added only once.
        var mask = 0
        for (index in b_2.j.indices) {
            if (features.contains(index)) {
                mask += b_2.j[index]
            }
        }
        // ANDing with the inverted mask clears only the masked bits and keeps all other bits of
        // value. For example, a mask of 4 turns a value of 7 into 3, and an empty features list
        // leaves value unchanged.
        return value and mask.inv()
    }

    /**
     * Returns the absolute path of the "Sandbox" folder under the app's external files directory
     * and creates the folder when missing. The path ends with a separator so callers can append a
     * file name. It returns null when getExternalFilesDir gives no directory, as happens when
     * shared storage is unavailable.
     */
    private fun getSandboxPath(): String? {
        val externalFilesDir: File? = App.instance.getExternalFilesDir("")
        if (externalFilesDir != null) {
            val customFile = File(externalFilesDir.absolutePath, "Sandbox")
            if (!customFile.exists()) {
                customFile.mkdirs()
            }
            return customFile.absolutePath + File.separator
        }
        return null
    }

    /**
     * 编辑图片
     *
     * @param localMedia 要编辑的图片
     */
    fun toEditMsg(localMedia: LocalMedia?, activity: Activity, width: Int, height: Int = 0, circle: Boolean = false) {
        // The destination URI is built before the null check, so a null localMedia still produces
        // a generated "CROP_" name but opens nothing.
        val destinationUri = Uri.fromFile(File(getSandboxPath(), DateUtils.getCreateFileName("CROP_") + ".jpeg"))
        if (localMedia != null) {
            val availablePath = localMedia.availablePath
            val inputUri = if (PictureMimeType.isContent(availablePath)) {
                Uri.parse(availablePath)
            } else {
                Uri.fromFile(File(availablePath))
            }
            //设置底部控件及菜单是否隐藏
            val style = buildStyle()
            // b_2.f receives the style on the caller's thread, before the worker thread starts and
            // so before b_2.b is reached.
            b_2.f(style)
            // Glide's blocking submit().get() is not allowed on the main thread, so decoding and
            // the hand-off to b_2.b run on a new background thread. The method returns at once and
            // reports nothing back to the caller.
            Thread {
                // A picture that can't be loaded (e.g. removed since it was picked) opens no editor.
                val bitmap = try {
                    // The application context keeps the Glide load independent of the activity's
                    // lifecycle; submit() with no size decodes the image at its original
                    // dimensions.
                    Glide.with(activity.applicationContext)
                        .asBitmap()
                        .load(inputUri)
                        .submit()
                        .get()
                } catch (e: Exception) {
                    return@Thread
                }
                // The activity, decoded bitmap, destination, width, circle flag and height are
                // passed in that order, with circle placed before height.
                b_2.b(
                    activity,
                    bitmap,
                    destinationUri,
                    width,
                    circle,
                    height,
                    object : b_2.a_2() {
                        override fun onComplete(bitmap: Bitmap?) {}
                    }
                )
            }.start()
        }
    }

    /**
     * 编辑图片
     *
     * @param localMedia 要编辑的图片
     */
    fun toEditMsg(localMedia: LocalMedia?, fragment: Fragment, width: Int, height: Int = 0, circle: Boolean = false) {
        // Follows the same flow as the Activity overload, except that the Fragment is handed to
        // b_2.c and Glide is bound to the fragment's context instead of the application context.
        val destinationUri = Uri.fromFile(File(getSandboxPath(), DateUtils.getCreateFileName("CROP_") + ".jpeg"))
        if (localMedia != null) {
            val availablePath = localMedia.getAvailablePath()
            val inputUri: Uri = if ((PictureMimeType.isContent(availablePath))) {
                Uri.parse(availablePath)
            } else {
                Uri.fromFile(File(availablePath))
            }
            //设置底部控件及菜单是否隐藏
            val style = buildStyle()
            // b_2.f runs even when the fragment turns out to be detached once the worker thread
            // checks it.
            b_2.f(style)
            Thread {
                // The context is read on the worker thread. If the fragment is detached by then, or
                // the picture can't be loaded, b_2.c is never called.
                val context: Context? = fragment.getContext()
                if (context != null) {
                    val bitmap: Bitmap = try {
                        Glide.with(context).asBitmap().load(inputUri).submit().get()
                    } catch (e: Exception) {
                        return@Thread
                    }
                    // Arguments keep the same order as in b_2.b: destination, width, circle, then
                    // height.
                    b_2.c(fragment, bitmap, destinationUri, width, circle,height, object : b_2.a_2() {
                        override fun onComplete(bitmap: Bitmap?) {}
                    })
                }
            }.start()
        }
    }

    /**
     * 选择图片、视频
     */
    fun selectPicAndVideo(
        context: Context?,
        list: List<LocalMedia>,
        maxSelectNum: Int,
        isOriginal: Boolean,
        emojiList: List<String>,
        names: List<String>,
        ids: List<String>,
        content: String,
        groupType: Int,
        interceptType: Int,
        listener: (List<LocalMedia>, editTextContent: String) -> Unit,
        edittextListener: (List<String>, List<String>, String) -> Unit
    ) {
        // A null context opens nothing, and neither listener is called. This is the chat picker
        // for images and videos together. Items in list start checked, and maxSelectNum caps
        // pictures and videos alike. The emoji list, @-names with their ids, the draft text and
        // groupType are handed to the selector, and interceptType configures
        // EditMediaInterceptListener.
        if (context != null) {
            val model = PictureSelector.create(context)
                .openGallery(SelectMimeType.ofAll())
                .setImageEngine(GlideEngine.getInstance())
                .setSelectedData(list)
                .setSelectorUIStyle(wxUiStyle(context))
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setMaxSelectNum(maxSelectNum)
                .setMaxVideoSelectNum(maxSelectNum)
                .isDisplayCamera(false)
                .isMaxSelectEnabledMask(true)
                .isWithSelectVideoImage(true)
                .isOriginalControl(isOriginal)
                .setSandboxFileEngine(MyUriToFileTransformEngine())
                .setSteadyEmojiList(emojiList)
                .setAtNames(names) //@
                .setAtIds(ids)
                .isGif(true)
                .setGroupType(groupType)
                .setEditTextContent(content)
                .isChat(true)
                .setEditMediaInterceptListener(EditMediaInterceptListener(interceptType))
            // The chain is kept in model so the same instance both starts the picker and goes into
            // MultiSelectResultCallback. The second lambda forwards the emoji list, @-name list
            // and edited text to edittextListener unchanged.
            model.forResult(
                MultiSelectResultCallback(listener, model),
                {
                    steadyEmojiList, atNameList, editTextContent -> edittextListener(
                        steadyEmojiList,
                        atNameList,
                        editTextContent
                    )
                })
        }
    }

    /**
     * 选择图片、视频
     */
    fun selectPicAndVideo(context: Context?, list: List<LocalMedia>, maxSelectNum: Int, chooseMode: Int, listener: (List<LocalMedia>) -> Unit) {
        // Plain multi-picker. chooseMode goes straight to openGallery as the mime-type selector,
        // the confirm labels are used, and chat mode and the text box are off. The edit-text
        // callback is an empty lambda, so its values are dropped.
        if (context != null) {
            PictureSelector.create(context)
                .openGallery(chooseMode)
                .setImageEngine(GlideEngine.getInstance())
                .setSelectedData(list)
                .setSelectorUIStyle(wxUiStyle(context, false))
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setMaxSelectNum(maxSelectNum)
                .setMaxVideoSelectNum(maxSelectNum)
                .isDisplayCamera(false)
                .isMaxSelectEnabledMask(true)
                .isWithSelectVideoImage(true)
                .setSandboxFileEngine(MyUriToFileTransformEngine())
                .isGif(true)
                .isChat(false)
                .isShowEditText(false)
                .forResult(SingleSelectResultCallback(listener), { steadyEmojiList, atNameList, editTextContent ->
                })
        }
    }

    /**
     * Builds the shared picker look. isMySend only switches the complete-button labels between
     * ps_my_send/ps_my_send_num and ps_confirm/ps_confirm_num; every other value is fixed. The
     * chat overload of selectPicAndVideo and selectPostMultiple2 take the default send labels,
     * while selectPic and the chooseMode overload pass false.
     */
    private fun wxUiStyle(context: Context, isMySend: Boolean = true): PictureSelectorStyle {
        val selectorUIStyle = PictureSelectorStyle()
        val numberStyle = SelectMainStyle()
        numberStyle.setSelectNumberStyle(true)
        numberStyle.setPreviewSelectNumberStyle(true)
        numberStyle.setPreviewDisplaySelectGallery(true)
        numberStyle.setSelectBackground(R.drawable.ps_default_num_selector)
        numberStyle.setSelectNormalBackgroundResources(R.drawable.ps_select_complete_normal_bg)
        numberStyle.setSelectNormalTextColor(ContextCompat.getColor(context, R.color.ps_color_53575e))
        numberStyle.setSelectNormalText(if (isMySend) R.string.ps_my_send else R.string.ps_confirm)
        numberStyle.setAdapterPreviewGalleryBackgroundResource(R.drawable.ps_preview_gallery_bg)
        // dip2px scales 52 dp by the screen density, giving about 156 px on a density-3 screen.
        numberStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(context, 52f))
        numberStyle.setPreviewSelectTextSize(14)
        numberStyle.setPreviewSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white))
        numberStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(context, 6f))
        numberStyle.setSelectBackgroundResources(R.drawable.select_complete_bg)
        numberStyle.setSelectText(if (isMySend) R.string.ps_my_send_num else R.string.ps_confirm_num)
        numberStyle.setSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white))
        numberStyle.setMainListBackgroundColor(ContextCompat.getColor(context, R.color.ps_color_black))
        numberStyle.setCompleteSelectRelativeTop(false)
        numberStyle.setPreviewSelectRelativeBottom(false)
        numberStyle.setPreviewGoneCompleteSelect(false)
        numberStyle.setAdapterItemIncludeEdge(false)

        // 标题栏样式
        val titleBarStyle = TitleBarStyle()
        titleBarStyle.setHideCancelButton(true)
        titleBarStyle.setAlbumTitleRelativeLeft(true)
        titleBarStyle.setTitleAlbumBackgroundResource(R.drawable.ps_album_bg)
        titleBarStyle.setTitleDrawableRightResource(R.drawable.ps_ic_grey_arrow)
        titleBarStyle.setPreviewTitleLeftBackResource(R.drawable.ps_ic_normal_back)

        // 底部导航栏样式
        val bottomNavBarStyle = BottomNavBarStyle()
        bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(
            ContextCompat.getColor(context, R.color.ps_color_half_grey)
        )
        bottomNavBarStyle.setBottomPreviewNormalText(R.string.ps_preview)
        bottomNavBarStyle.setBottomPreviewNormalTextColor(
            ContextCompat.getColor(context, R.color.ps_color_9b)
        )
        bottomNavBarStyle.setBottomPreviewNormalTextSize(14)
        bottomNavBarStyle.setCompleteCountTips(false)
        bottomNavBarStyle.setBottomPreviewSelectText(R.string.ps_preview_num)
        bottomNavBarStyle.setBottomPreviewSelectTextColor(
            ContextCompat.getColor(context, R.color.ps_color_white)
        )

        selectorUIStyle.setTitleBarStyle(titleBarStyle)
        selectorUIStyle.setBottomBarStyle(bottomNavBarStyle)
        selectorUIStyle.setSelectMainStyle(numberStyle)
        return selectorUIStyle
    }

    /**
     * Picks the file a caller should use for a selected item, and a non-empty crop path always
     * wins. Otherwise, on Android 10 (Q) and above, a non-empty sandboxPath is preferred over
     * path, while older versions fall straight back to path.
     */
    fun getLocalMediaPath(localMedia: LocalMedia): String? {
        var cutPath = localMedia.cutPath
        if (cutPath == null) {
            cutPath = ""
        }
        var path: String? = ""
        // Example: on API 30 with no crop, a set sandboxPath is returned, and an empty one gives
        // path instead. The result can be null only when it comes from localMedia.path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (TextUtils.isEmpty(cutPath)) {
                path = if (!TextUtils.isEmpty(localMedia.sandboxPath)) {
                    localMedia.sandboxPath
                } else {
                    localMedia.path
                }
            } else {
                path = cutPath
            }
        } else {
            if (TextUtils.isEmpty(cutPath)) {
                path = localMedia.path
            } else {
                path = cutPath
            }
        }
        return path
    }

    /**
     * A null activity does nothing. Otherwise this takes one camera photo with the sandbox file
     * engine and compress engine attached, and the outcome reaches listener as a String through
     * PhotographResultCallback.
     */
    fun photograph(activity: Activity?, listener: (String) -> Unit) {
        if (activity != null) {
            PictureSelector.create(activity)
                .openCamera(SelectMimeType.ofImage())
                .setSandboxFileEngine(MyUriToFileTransformEngine())
                .setCompressEngine(ImageFileCompressEngine())
                .forResult(PhotographResultCallback(listener))
        }
    }

    /**
     * Camera capture followed by a square crop. The library calls the crop-engine lambda with the
     * hosting fragment, the media to crop, the whole selection and a request code. The cropped
     * result returns through PhotographCropResultCallback.
     */
    fun photographCrop(activity: Activity?, listener: (String) -> Unit) {
        if (activity != null) {
            PictureSelector.create(activity)
                .openCamera(SelectMimeType.ofImage())
                .setSandboxFileEngine(MyUriToFileTransformEngine())
                .setCompressEngine(ImageFileCompressEngine())
                .setCropEngine { fragment, currentLocalMedia, dataSource, requestCode ->
                    val currentCropPath = currentLocalMedia.availablePath
                    // Content and http paths are parsed as URIs, and any other string is taken as
                    // a local file path.
                    val inputUri =
                        if (PictureMimeType.isContent(currentCropPath) || PictureMimeType.isHasHttp(
                                currentCropPath
                            )
                        ) {
                            Uri.parse(currentCropPath)
                        } else {
                            Uri.fromFile(File(currentCropPath))
                        }
                    val fileName = DateUtils.getCreateFileName("CROP_") + ".jpg"
                    val destinationUri = Uri.fromFile(File(getSandboxPath(), fileName))
                    val options = buildOptions()
                    // The available path of every item in dataSource goes to UCrop.of, so the crop
                    // screen receives the whole selection and not only the current item.
                    val dataCropSource = ArrayList<String>()
                    val size = dataSource.size
                    for (i in 0 until size) {
                        val media: LocalMedia = dataSource[i]
                        dataCropSource.add(media.availablePath)
                    }
                    val uCrop = UCrop.of(inputUri, destinationUri, dataCropSource)
                    //设置裁剪参数、输出尺寸及比例
                    if (options != null) {
                        uCrop.withOptions(options)
                        uCrop.withMaxResultSize(720, 720)
                        uCrop.withAspectRatio(1f, 1f)
                    }
                    // The crop starts through the fragment with the library's request code so its
                    // result returns to the selector. If the fragment is no longer attached to an
                    // activity, no crop screen opens.
                    val fragmentActivity = fragment.activity
                    if (fragmentActivity != null) {
                        uCrop.start(fragmentActivity, fragment, requestCode)
                    }
                }
                .forResult(PhotographCropResultCallback(listener))
        }
    }

    /**
     * Camera capture with the sandbox and compress engines but no crop engine. The listener
     * receives the resulting LocalMedia itself rather than a path.
     */
    fun photographCropResultLocalMedia(activity: Activity?, listener: (LocalMedia) -> Unit) {
        if (activity != null) {
            PictureSelector.create(activity)
                .openCamera(SelectMimeType.ofImage())
                .setSandboxFileEngine(MyUriToFileTransformEngine())
                .setCompressEngine(ImageFileCompressEngine())
                .forResult(PhotographLocalMediaResultCallback(listener))
        }
    }

    /**
     * Opens the full-screen preview at position within list, with the download action shown,
     * videos played through ExoPlayerEngine, images loaded by Glide, and preview events sent to
     * PreviewEventListener.
     */
    fun preview(activity: Activity?, position: Int, list: List<LocalMedia>) {
        if (activity != null) {
            PictureSelector.create(activity)
                .openPreview()
                .isHidePreviewDownload(false)
                .setVideoPlayerEngine(ExoPlayerEngine())
                .setImageEngine(GlideEngine.getInstance())
                .setExternalPreviewEventListener(PreviewEventListener())
                .startActivityPreview(position, false, list as ArrayList<LocalMedia>)
        }
    }

    /**
     * 相册 选择多张照片
     */
    fun selectMultiple(activity: Activity?, list: List<LocalMedia>, maxSelectNum: Int, listener: (List<LocalMedia>) -> Unit) {
        // Image-only multi-select locked to portrait. Items in list start checked, maxSelectNum
        // caps the count, and a compress engine is attached before results reach
        // SelectMultipleResultCallback.
        if (activity != null) {
            PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) //强制竖屏
                .setSelectedData(list)
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setMaxSelectNum(maxSelectNum)
                .setSandboxFileEngine(MyUriToFileTransformEngine())
                .setCompressEngine(ImageFileCompressEngine())
                .setImageEngine(GlideEngine.getInstance())
                .forResult(SelectMultipleResultCallback(listener))
        }
    }

    /**
     * 相册 适用于选择聊天图片
     */
    fun selectPic(
        context: Context?,
        list: List<LocalMedia>,
        maxSelectNum: Int,
        emojiList: List<String>,
        names: List<String>,
        ids: List<String>,
        content: String,
        groupType: Int,
        listener: (List<LocalMedia>, editTextContent: String) -> Unit,
        edittextListener: (List<String>, List<String>, String) -> Unit
    ) {
        // Chat picker for still images only. It matches the chat overload of selectPicAndVideo,
        // except that GIFs are excluded, the confirm labels are used, and there is neither an
        // original-image control nor an edit-intercept listener.
        if (context != null) {
            val model = PictureSelector.create(context)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.getInstance())
                .setSelectedData(list)
                .setSelectorUIStyle(wxUiStyle(context, false))
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setMaxSelectNum(maxSelectNum)
                .setMaxVideoSelectNum(maxSelectNum)
                .isDisplayCamera(false)
                .isMaxSelectEnabledMask(true)
                .isWithSelectVideoImage(true)
                .setSandboxFileEngine(MyUriToFileTransformEngine())
                .setSteadyEmojiList(emojiList)
                .setAtNames(names) //@
                .setAtIds(ids)
                .isGif(false)
                .setGroupType(groupType)
                .setEditTextContent(content)
                .isChat(true)
            // As in selectPicAndVideo, the same model goes to SelectPicResultCallback, and the
            // text-box values pass straight through to edittextListener.
            model.forResult(
                SelectPicResultCallback(listener, model),
                {
                    steadyEmojiList, atNameList, editTextContent -> edittextListener(
                        steadyEmojiList,
                        atNameList,
                        editTextContent
                    )
                })
        }
    }

    /**
     * 相册 适用于选择多张帖子图片和视频
     */
    fun selectPostMultiple(
        activity: Activity,
        list: List<LocalMedia>,
        maxSelectNum: Int,
        listener: (List<LocalMedia>) -> Unit
    ) {
        // Post picker for images and videos with no null guard, so activity must be present.
        // maxSelectNum caps the overall selection, while videos are capped at 5 whatever
        // maxSelectNum is.
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofAll())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) //强制竖屏
            .setSelectedData(list)
            .isWithSelectVideoImage(true)
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .setMaxSelectNum(maxSelectNum)
            .setMaxVideoSelectNum(5)
            .setSandboxFileEngine(MyUriToFileTransformEngine())
            .setCompressEngine(ImageFileCompressEngine())
            .setImageEngine(GlideEngine.getInstance())
            .forResult(SelectPostMultipleResultCallback(listener))
    }

    /**
     * 相册 适用于选择帖子图片
     */
    fun selectPostMultiple2(
        activity: Activity,
        list: List<LocalMedia>,
        maxSelectNum: Int,
        interceptType: Int,
        groupType: Int,
        listener: OnSelectResultListener
    ) {
        // Post picker in single-select mode with isDirectSelectPreview enabled, chat styling and
        // the send labels. interceptType configures PostEditMediaInterceptListener, and results
        // reach the OnSelectResultListener through SelectPostMultiple2ResultCallback.
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofImage())
            .setSelectedData(list)
            .isPreviewZoomEffect(false)
            .setSelectionMode(SelectModeConfig.SINGLE)
            .setMaxSelectNum(maxSelectNum)
            .setSelectorUIStyle(
                wxUiStyle(
                    activity
                )
            )
            .setSandboxFileEngine(MyUriToFileTransformEngine())
            .setImageEngine(GlideEngine.getInstance())
            .isDirectSelectPreview(true)
            .isChat(true)
            .setGroupType(groupType)
            .setEditMediaInterceptListener(PostEditMediaInterceptListener(interceptType))
            .forResult(SelectPostMultiple2ResultCallback(listener))
    }

    /**
     * 相册 选择单张图片
     */
    fun selectSingle(activity: Activity?, listener: (String) -> Unit) {
        // Picks one gallery image with the sandbox and compress engines attached; its path reaches
        // listener through SelectSingleResultCallback.
        if (activity != null) {
            PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setImageEngine(GlideEngine.getInstance())
                .setSandboxFileEngine(MyUriToFileTransformEngine())
                .setCompressEngine(ImageFileCompressEngine())
                .forResult(SelectSingleResultCallback(listener))
        }
    }

    /**
     * 适用于选择图片并且可裁剪
     */
    fun selectSingleCrop(activity: Activity?, listener: (String) -> Unit) {
        // Single gallery pick followed by the same square 720×720 crop as photographCrop. The
        // crop-engine lambda below repeats that one line for line, so a change to crop behaviour
        // has to be made in both.
        if (activity != null) {
            PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setImageEngine(GlideEngine.getInstance())
                .setSandboxFileEngine(MyUriToFileTransformEngine())
                .setCropEngine { fragment, currentLocalMedia, dataSource, requestCode ->
                    val currentCropPath = currentLocalMedia.availablePath
                    val inputUri =
                        if (PictureMimeType.isContent(currentCropPath) || PictureMimeType.isHasHttp(
                                currentCropPath
                            )
                        ) {
                            Uri.parse(currentCropPath)
                        } else {
                            Uri.fromFile(File(currentCropPath))
                        }
                    val fileName = DateUtils.getCreateFileName("CROP_") + ".jpg"
                    val destinationUri = Uri.fromFile(File(getSandboxPath(), fileName))
                    // The crop output directory set by buildOptions and the destination file named
                    // just above both point at the sandbox directory.
                    val options = buildOptions()
                    val dataCropSource = ArrayList<String>()
                    val size = dataSource.size
                    for (i in 0 until size) {
                        val media: LocalMedia = dataSource[i]
                        dataCropSource.add(media.availablePath)
                    }
                    val uCrop = UCrop.of(inputUri, destinationUri, dataCropSource)
                    //设置裁剪参数、输出尺寸及比例
                    if (options != null) {
                        uCrop.withOptions(options)
                        uCrop.withMaxResultSize(720, 720)
                        uCrop.withAspectRatio(1f, 1f)
                    }
                    val fragmentActivity = fragment.activity
                    if (fragmentActivity != null) {
                        // As in photographCrop, no crop screen opens when the fragment has no
                        // activity, and the result then never reaches
                        // SelectSingleCropResultCallback.
                        uCrop.start(fragmentActivity, fragment, requestCode)
                    }
                }
                .setCompressEngine(ImageFileCompressEngine())
                .forResult(SelectSingleCropResultCallback(listener))
        }
    }

}
