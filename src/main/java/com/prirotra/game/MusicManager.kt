/*
 * Plays one bundled music asset at low volume and loops only the section between trimStartMs and
 * trimEndMs. start prepares a fresh MediaPlayer asynchronously and seeks to the start of the
 * window once it is prepared. A runnable on the main thread then checks the position every 200 ms
 * and jumps back when playback passes the end of the window. The paused flag is shared with the
 * prepared callback, so a pause during preparation holds playback until resume.
 */
package com.prirotra.game

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

class MusicManager(context: Context) {
    private val appContext = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var monitorTick: Runnable? = null
    private var paused = false

    private val trimStartMs = 4000
    /**
     * Playback window in milliseconds: reaching 86000 sends the player back to 4000.
     */
    private val trimEndMs = 86000
    private val volume = 0.22f

    fun start() {
        if (player?.isPlaying == true) return
        // Releases any previous player, including one still preparing, before building a new one.
        stop()

        try {
            val afd = appContext.assets.openFd(assetFile)
            val mp = MediaPlayer()
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            mp.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            // Built-in looping stays off because the loop monitor repeats the trimmed window
            // instead.
            mp.isLooping = false
            mp.setVolume(volume, volume)
            // A pause that came while preparing holds playback until resume starts it.
            mp.setOnPreparedListener { prepared ->
                prepared.seekTo(trimStartMs)
                if (!paused) {
                    prepared.start()
                    startLoopMonitor()
                }
            }
            mp.setOnErrorListener { _, _, _ ->
                mp.stop()
                true
            }
            mp.prepareAsync()
            player = mp
        } catch (_: Exception) {
            // Any failure while opening or configuring the asset leaves no player behind.
            stop()
        }
    }

    fun pause() {
        paused = true
        try {
            player?.pause()
        } catch (_: Exception) {
        }
        stopLoopMonitor()
    }

    fun resume() {
        paused = false
        val p = player ?: run {
            start()
            return
        }
        try {
            if (!p.isPlaying) {
                // Always continue within the trimmed window — restart the short section, not the full song.
                if (p.currentPosition >= trimEndMs || p.currentPosition < trimStartMs) {
                    p.seekTo(trimStartMs)
                }
                p.start()
                startLoopMonitor()
            }
        } catch (_: Exception) {
            // If the existing player cannot be restarted, a fresh start() rebuilds it.
            start()
        }
    }

    fun stop() {
        stopLoopMonitor()
        try {
            player?.stop()
        } catch (_: Exception) {
        }
        player?.release()
        player = null
    }

    private fun startLoopMonitor() {
        stopLoopMonitor()
        monitorTick = object : Runnable {
            override fun run() {
                val p = player ?: return
                // The tick stops rescheduling itself once playback halts, and stopLoopMonitor
                // still clears any pending tick.
                if (p.isPlaying) {
                    if (p.currentPosition >= trimEndMs) {
                        p.seekTo(trimStartMs)
                    }
                    handler.postDelayed(this, 200L)
                }
            }
        }
        handler.post(monitorTick!!)
    }

    private fun stopLoopMonitor() {
        monitorTick?.let { handler.removeCallbacks(it) }
        monitorTick = null
    }

    companion object {
        private const val assetFile = "Future-Technology(chosic.com).mp3"
    }
}
