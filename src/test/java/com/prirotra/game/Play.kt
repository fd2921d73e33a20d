package com.prirotra.game

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The start command: runs the app in its host, Robolectric, from MainActivity, and plays the steps
 * given in -Dplay, separated by ';':
 *   tap X Y | drag X1 Y1 X2 Y2 SECONDS | wait SECONDS | shot NAME
 * X and Y are fractions of the view's size; a shot is written to target/play/NAME.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Play {
    @Test
    fun play() {
        // The host's part: the music track's length for the media player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(90_000, 0) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val looper = shadowOf(Looper.getMainLooper())
        fun wait(seconds: Float) = looper.idleFor(Duration.ofMillis((seconds * 1000).toLong()))
        fun touch(action: Int, fx: Float, fy: Float) {
            val now = SystemClock.uptimeMillis()
            val event = MotionEvent.obtain(now, now, action, fx * view.width, fy * view.height, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        // An empty or missing -Dplay runs no steps.
        val steps = System.getProperty("play", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        var loaded = false
        for (step in steps) {
            println("play> $step")
            val a = step.split(Regex("\\s+"))
            // Non-numbers are dropped, so "shot NAME" gives no numbers and a short step fails on
            // indexing.
            val n = a.drop(1).mapNotNull { it.toFloatOrNull() }
            when (a[0]) {
                "tap" -> {
                    touch(MotionEvent.ACTION_DOWN, n[0], n[1])
                    touch(MotionEvent.ACTION_UP, n[0], n[1])
                    // The short wait lets a frame run after the tap.
                    wait(0.05f)
                }
                "drag" -> {
                    // 60 moves a second: a 0.5 s drag makes 30 moves, and always at least one.
                    val frames = (n[4] * 60).toInt().coerceAtLeast(1)
                    touch(MotionEvent.ACTION_DOWN, n[0], n[1])
                    for (i in 1..frames) {
                        val t = i.toFloat() / frames
                        touch(MotionEvent.ACTION_MOVE, n[0] + (n[2] - n[0]) * t, n[1] + (n[3] - n[1]) * t)
                        wait(1f / 60)
                    }
                    touch(MotionEvent.ACTION_UP, n[2], n[3])
                }
                "wait" -> wait(n[0])
                "shot" -> {
                    if (!loaded) {
                        // The host's part: the sprite loader's thread finishes before the first shot.
                        Thread.getAllStackTraces().keys.filter { it.name == "GameAssetsLoader" }.forEach { it.join() }
                        loaded = true
                        // After the join, this wait runs the redraw the load callback posted.
                        wait(0.05f)
                    }
                    // NATIVE graphics mode is what gives real pixels in this bitmap.
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    val file = File("target/play/${a[1]}.png")
                    file.parentFile.mkdirs()
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("play> wrote ${file.path}")
                }
                else -> println("play> unknown step: ${a[0]}")
            }
            // The host's part: no browser runs here, so each intent the app starts is printed.
            while (true) {
                // Pending started activities are drained so each intent is printed once.
                val intent = shadowOf(activity).nextStartedActivity ?: break
                println("play> intent ${intent.action} ${intent.data}")
            }
        }
    }
}
