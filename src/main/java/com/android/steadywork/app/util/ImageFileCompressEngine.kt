package com.android.steadywork.app.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener
import java.io.File

/**
 * Compresses the picked pictures with Luban into the app's own pictures folder (PictureSelector
 * takes only a compressed file of the app's own); one it can't compress keeps its own path (null).
 */
class ImageFileCompressEngine : CompressFileEngine {
    override fun onStartCompress(context: Context, source: ArrayList<Uri>, call: OnKeyValueResultCallbackListener?) {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path
        Luban.with(context).load(source).setTargetDir(dir).setCompressListener(object : OnNewCompressListener {
            override fun onStart() {}

            override fun onSuccess(source: String, compressFile: File) {
                call?.onCallback(source, compressFile.absolutePath)
            }

            override fun onError(source: String, e: Throwable?) {
                call?.onCallback(source, null)
            }
        }).launch()
    }
}
