/*
 * Hosts the game full screen. onCreate keeps the screen on, hides the system bars in sticky
 * immersive mode, shows a GameView and starts a MusicManager that the later lifecycle callbacks
 * resume, pause and stop.
 */
package com.prirotra.game

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    private lateinit var music: MusicManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        music = MusicManager(this)
        setContentView(GameView(this))
        music.start()
    }

    override fun onResume() {
        super.onResume()
        // Without this check, a callback reached before music was assigned would throw
        // UninitializedPropertyAccessException.
        if (::music.isInitialized) music.resume()
    }

    override fun onPause() {
        if (::music.isInitialized) music.pause()
        super.onPause()
    }

    override fun onDestroy() {
        if (::music.isInitialized) music.stop()
        super.onDestroy()
    }
}
