package com.android.steadywork.app.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.android.steadywork.app.App

/** The call sounds: one ringtone (a raw resource) at a time, with vibration. */
object MediaPlayerUtil {
    private const val TAG = "MediaPlayerUtil"

    /** A looping ringtone stops by itself after this long, when asked to (finishTimer). */
    private const val RING_TIMEOUT_MS = 60_000L

    private val handler = Handler(Looper.getMainLooper())
    private var mediaPlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null
    private val finishRunnable = Runnable { stopMusic() }

    /**
     * Stops what plays, then plays the raw sound id (none when 0): with sound when stream, again
     * and again when isLoop, with vibration when isVibrate; finishTimer stops it after a minute.
     * playMusic() only stops.
     */
    fun playMusic(
        stream: Boolean = false,
        isLoop: Boolean = false,
        id: Int = 0,
        isVibrate: Boolean = false,
        finishTimer: Boolean = false,
    ) {
        stopMusic()
        if (id == 0) return
        val context = App.instance
        if (stream) {
            try {
                val attributes = AudioAttributes.Builder()
                    .setUsage(if (isLoop) AudioAttributes.USAGE_NOTIFICATION_RINGTONE else AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
                mediaPlayer = MediaPlayer.create(context, id, attributes, 0)?.apply {
                    isLooping = isLoop
                    setOnCompletionListener {
                        if (!isLoop) stopMusic()
                    }
                    start()
                }
            } catch (e: Exception) {
                Log.e(TAG, "can't play sound $id: $e")
                mediaPlayer = null
            }
        }
        if (isVibrate) {
            @Suppress("DEPRECATION")
            vibrator = (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.also {
                it.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 800, 1200), if (isLoop) 0 else -1))
            }
        }
        if (finishTimer) {
            handler.postDelayed(finishRunnable, RING_TIMEOUT_MS)
        }
    }

    /** Calls may ring or vibrate: notifications are allowed and the ringer is not silenced. */
    fun isAllowNotification(): Boolean {
        val context = App.instance
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return NotificationManagerCompat.from(context).areNotificationsEnabled() &&
            audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT
    }

    /** Stops the sound and the vibration. */
    fun stopMusic() {
        handler.removeCallbacks(finishRunnable)
        mediaPlayer?.let {
            try {
                if (it.isPlaying) it.stop()
            } catch (_: IllegalStateException) {
            }
            it.release()
        }
        mediaPlayer = null
        vibrator?.cancel()
        vibrator = null
    }
}
