/*
 * Plays the picked media's videos in a VideoView and relays its prepared, completion and error
 * events to every registered OnPlayerListener. The VideoView callbacks are set only in
 * onPlayerAttachedToWindow, so ready, end and error events reach listeners only after that call.
 * The loading event is sent directly by onStarPlayer.
 */
package com.android.steadywork.app.util

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.VideoView
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.VideoPlayerEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnPlayerListener
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The preview's video player, on the platform's VideoView (no ExoPlayer is served here). */
class ExoPlayerEngine : VideoPlayerEngine<VideoView> {
    /**
     * Copy-on-write, so listeners can be added or removed while an event is being relayed to them.
     */
    private val listeners = CopyOnWriteArrayList<OnPlayerListener>()

    override fun onCreateVideoPlayer(context: Context): View = VideoView(context)

    override fun onStarPlayer(player: VideoView, media: LocalMedia) {
        val path = media.availablePath
        // Content and http paths are parsed as URIs; any other path is treated as a local file.
        val uri = if (PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path)) {
            Uri.parse(path)
        } else {
            Uri.fromFile(File(path))
        }
        listeners.forEach { it.onPlayerLoading() }
        player.setVideoURI(uri)
        player.start()
    }

    override fun onResume(player: VideoView) = player.start()

    override fun onPause(player: VideoView) = player.pause()

    override fun isPlaying(player: VideoView) = player.isPlaying

    override fun addPlayListener(listener: OnPlayerListener) {
        listeners.add(listener)
    }

    override fun removePlayListener(listener: OnPlayerListener) {
        listeners.remove(listener)
    }

    override fun onPlayerAttachedToWindow(player: VideoView) {
        player.setOnPreparedListener { listeners.forEach { it.onPlayerReady() } }
        player.setOnCompletionListener { listeners.forEach { it.onPlayerEnd() } }
        player.setOnErrorListener { _, _, _ ->
            listeners.forEach { it.onPlayerError() }
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            true
        }
    }

    override fun onPlayerDetachedFromWindow(player: VideoView) = player.stopPlayback()

    override fun destroy(player: VideoView) = player.stopPlayback()
}
