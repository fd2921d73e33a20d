/*
 * Tests drive MainActivity under Robolectric on a 360×640 dp xhdpi screen and reach GameView as
 * the content view's first child, then act only through touches placed at fractions of the view
 * size and through main-looper time. Each wait advances the paused looper clock, which runs
 * GameView's frame runnable, so gameplay moves forward in simulated time. Results are read from a
 * separate PrefsStore on the view's context and, where nothing is exposed, from private fields
 * read by reflection.
 */
package com.prirotra.game

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** The jobs as a user reaches them: MainActivity, then touches on GameView. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GameViewTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private lateinit var view: GameView
    private lateinit var prefs: PrefsStore
    /**
     * setup() has already laid out the view, so onSizeChanged has created the engine and the
     * non-null assertion holds.
     */
    private val engine get() = view.engine!!

    @Before
    fun launch() {
        // Gives every media source a 90 000 ms length, which the media player needs in order to be
        // prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(90_000, 0) }
        view = controller.setup().get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as GameView
        prefs = PrefsStore(view.context)
    }

    private fun touch(action: Int, fx: Float, fy: Float) {
        val now = SystemClock.uptimeMillis()
        // Fractions are turned into pixels of the current view size.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, fx * view.width, fy * view.height, 0))
    }

    private fun tap(fx: Float, fy: Float) {
        touch(MotionEvent.ACTION_DOWN, fx, fy)
        touch(MotionEvent.ACTION_UP, fx, fy)
    }

    private fun wait(seconds: Float) =
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))

    private fun playUntilGameOver() {
        var waited = 0
        // Gives the run at most 600 × 0.5 s = 300 s of simulated play to end; the extra second
        // then lets the death explosion finish.
        while (!engine.isGameOver && waited++ < 600) wait(0.5f)
        assertTrue(engine.isGameOver)
        wait(1f)
    }

    @Test
    fun launchShowsTheMenuFullScreenWithSoundAndSprites() {
        val activity = controller.get()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(UiScreen.MAIN_MENU, view.screen)
        assertNotNull(engine.sound)
        assertEquals(720, view.width)
        // Waits for the loader thread by name, so the ready flags are read only after loading has
        // finished.
        Thread.getAllStackTraces().keys.filter { it.name == "GameAssetsLoader" }.forEach { it.join() }
        val assets = GameView::class.java.getDeclaredField("assets").apply { isAccessible = true }.get(view) as GameAssets
        assertTrue(assets.ready && assets.enemyPackReady)
    }

    @Test
    fun menuLeadsToEveryScreen() {
        // Each y falls inside its wide button: skins spans 0.61–0.68, upgrades 0.70–0.77 and
        // donate 0.79–0.86. Back spans 0.905–0.96, and 0.55 falls inside play at 0.52–0.59.
        for ((y, to) in listOf(0.64f to UiScreen.SKINS, 0.73f to UiScreen.UPGRADES, 0.82f to UiScreen.DONATE)) {
            tap(0.5f, y)
            assertEquals(to, view.screen)
            tap(0.5f, 0.93f)
            assertEquals(UiScreen.MAIN_MENU, view.screen)
        }
        tap(0.5f, 0.55f)
        assertEquals(UiScreen.PLAYING, view.screen)
        assertTrue(engine.gameplayActive)
    }

    @Test
    fun aRunIsSteeredFiredAndPaused() {
        tap(0.5f, 0.55f)
        touch(MotionEvent.ACTION_DOWN, 0.5f, 0.8f)
        touch(MotionEvent.ACTION_MOVE, 0.25f, 0.75f)
        // 0.25 × 720 = 180 and 0.75 × 1280 = 960, so the player sits exactly at the finger on a
        // 720×1280 view.
        assertEquals(180f, engine.player.x, 0.01f)
        assertEquals(960f, engine.player.y, 0.01f)
        assertEquals(2, engine.getBullets().size)
        wait(3f)
        assertTrue(engine.getEnemies().isNotEmpty())
        // The pause button spans 0.86–0.97 across and 25.6–104.8 px down on this view, so (0.91,
        // 0.06 × 1280 = 76.8) hits it.
        tap(0.91f, 0.06f)
        assertTrue(engine.isPaused)
        val score = engine.score
        val enemies = engine.getEnemies().map { it.y }
        // Two paused seconds must leave both the score and every enemy's y unchanged.
        wait(2f)
        assertEquals(score, engine.score)
        assertEquals(enemies, engine.getEnemies().map { it.y })
        tap(0.91f, 0.06f)
        assertFalse(engine.isPaused)
    }

    @Test
    fun gameOverPaysTheRewardAndLeadsToANewRunOrTheMenu() {
        tap(0.5f, 0.55f)
        playUntilGameOver()
        assertFalse(engine.deathExplosionActive)
        val e = engine
        assertEquals(
            e.lastRunEtherShards + e.lastRunEtherTimeBonus + e.lastRunEtherScoreBonus + e.lastRunEtherLevelBonus,
            e.lastRunEtherTotal,
        )
        assertTrue(e.lastRunEtherTotal >= 3)
        assertEquals(e.lastRunEtherTotal, prefs.ether)
        assertEquals(e.score, prefs.bestScore)
        assertTrue(prefs.pilotXp >= 8)
        // 0.77 falls inside the "again" button (0.74–0.81) and 0.86 inside the menu button
        // (0.83–0.90).
        tap(0.5f, 0.77f)
        assertFalse(engine.isGameOver)
        assertEquals(0, engine.score)
        val ether = prefs.ether
        playUntilGameOver()
        assertEquals(ether + engine.lastRunEtherTotal, prefs.ether)
        tap(0.5f, 0.86f)
        assertEquals(UiScreen.MAIN_MENU, view.screen)
        assertFalse(engine.gameplayActive)
    }

    /**
     * Taps the centre of a cell: columns are 0.92 / 4 = 0.23 wide and rows are 0.70 / 5 = 0.14
     * tall, matching skinCell.
     */
    private fun tapSkin(index: Int) = tap(0.04f + 0.23f * (index % 4 + 0.5f), 0.16f + 0.14f * (index / 4 + 0.5f))

    @Test
    fun skinsAreBoughtWithEtherThenChosen() {
        prefs.ether = 1000
        tap(0.5f, 0.64f)
        // The first tap buys skin 1 for 220 without selecting it, the second tap selects it for
        // free, and 780 is not enough for skin 5.
        tapSkin(1)
        assertEquals(780, prefs.ether)
        assertTrue(SkinCatalog.isUnlocked(prefs, 1))
        assertEquals(0, prefs.skinIndex)
        tapSkin(1)
        assertEquals(1, prefs.skinIndex)
        assertEquals(780, prefs.ether)
        tapSkin(5)
        assertEquals(780, prefs.ether)
        assertFalse(SkinCatalog.isUnlocked(prefs, 5))
    }

    @Test
    fun upgradesAreBoughtAndChangeTheNextRun() {
        prefs.ether = 100
        tap(0.5f, 0.73f)
        // 0.22 of the height falls in the first upgrade row, which the test expects to be HULL;
        // level 1 costs 65, and a second tap with 35 left buys nothing.
        tap(0.5f, 0.22f)
        assertEquals(1, prefs.getUpgradeLevel(UpgradeId.HULL))
        assertEquals(35, prefs.ether)
        tap(0.5f, 0.22f)
        assertEquals(1, prefs.getUpgradeLevel(UpgradeId.HULL))
        assertEquals(35, prefs.ether)
        tap(0.5f, 0.93f)
        tap(0.5f, 0.55f)
        assertEquals(126, engine.playerMaxHp)
        assertEquals(126, engine.playerHp)
    }

    @Test
    fun donateOpensTheDonateUrl() {
        tap(0.5f, 0.82f)
        // 0.515 falls inside the donate screen's button, which spans 0.48–0.55.
        tap(0.5f, 0.515f)
        val intent = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(view.context.getString(R.string.donate_url), intent.dataString)
    }

    @Test
    fun musicLoopsTheTrimmedTrackAndFollowsTheActivity() {
        val music = MainActivity::class.java.getDeclaredField("music").apply { isAccessible = true }.get(controller.get())
        val field = MusicManager::class.java.getDeclaredField("player").apply { isAccessible = true }
        val player = field.get(music) as MediaPlayer
        wait(0.5f)
        assertTrue(player.isPlaying)
        // Playback is expected to start about 4 s into the track and, after 83 s more, to be back
        // in the same range, so the track loops over a trimmed span.
        assertTrue(player.currentPosition in 4000..5000)
        wait(83f)
        assertTrue(player.currentPosition in 4000..6000)
        controller.pause()
        assertFalse(player.isPlaying)
        controller.resume()
        assertTrue(player.isPlaying)
        controller.pause().stop().destroy()
        assertNull(field.get(music))
    }
}
