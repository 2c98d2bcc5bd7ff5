package com.android.steadywork.app.util

import android.util.Log
import com.android.steadywork.app.config.AppConfig
import com.android.steadywork.data.model.bean.config.EmojiResourceBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * The emojis of the downloaded resource, read once from <UNZIP_PATH>/emoji/emoji.json (a JSON
 * array of EmojiResourceBean) and kept until clearCache, which a resource update calls. Their
 * image (and super animation) names become the paths of the files beside emoji.json.
 */
object EmojiUtil {
    private const val TAG = "EmojiUtil"

    @Volatile
    private var emojiList: List<EmojiResourceBean>? = null

    @Volatile
    private var faceMap: Map<Int, EmojiResourceBean>? = null

    @Volatile
    private var quickEmojiMap: Map<String, EmojiResourceBean>? = null

    /** The emojis in the resource's order; none when the resource is not there. */
    @Synchronized
    fun getEmoji2(): List<EmojiResourceBean> {
        emojiList?.let { return it }
        val file = File(AppConfig.UNZIP_PATH, "emoji/emoji.json")
        val list: List<EmojiResourceBean> = try {
            Gson().fromJson<List<EmojiResourceBean>>(file.readText(), object : TypeToken<List<EmojiResourceBean>>() {}.type)
                .orEmpty()
                .onEach { e ->
                    e.fileName = e.fileName?.let { File(file.parentFile, it).path }
                    e.gifName = e.gifName?.let { File(file.parentFile, it).path }
                    e.superAnimationPath = e.superAnimationPath?.let { File(file.parentFile, it).path }
                }
        } catch (e: Exception) {
            Log.e(TAG, "can't read ${file.path}: $e")
            emptyList()
        }
        emojiList = list
        return list
    }

    /** The emojis by their index in the resource, which messages carry for a sticker. */
    fun getFaceMap(): Map<Int, EmojiResourceBean> =
        faceMap ?: getEmoji2().withIndex().associate { it.index to it.value }.also { faceMap = it }

    /** The emojis offered for input (not deprecated), by key without the brackets. */
    fun getQuickEmojiMap(): Map<String, EmojiResourceBean> =
        quickEmojiMap ?: getEmoji2().filter { !it.isDeprecated }
            .associateBy { it.key.removeSurrounding("[", "]") }
            .also { quickEmojiMap = it }

    @Synchronized
    fun clearCache() {
        emojiList = null
        faceMap = null
        quickEmojiMap = null
    }
}
