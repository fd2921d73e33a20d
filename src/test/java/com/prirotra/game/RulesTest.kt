/*
 * Checks the game rules through their public entry points: level-up arithmetic, upgrade and skin
 * purchases against the ether balance, derived player stats, engine movement and pause gating,
 * spawn variety, and sprite frame selection. Each test drives the real `PrefsStore`, so purchases,
 * upgrade levels and XP grants go through the same stored values that `PlayerStats.from` and
 * `GameEngine` read.
 */
package com.prirotra.game

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import java.util.Collections
import java.util.IdentityHashMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the jobs rest on: levels, prices, purchases, stats, the engine's steering, spawns and animations. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * JUnit builds a new RulesTest for each test method, so each test gets its own store over the
     * Robolectric application.
     */
    private val prefs = PrefsStore(RuntimeEnvironment.getApplication())

    @Test
    fun xpCarriesOverSeveralLevelsAndStopsAt99() {
        // From level 1, 125 XP reaches level 2 and 170 more reaches level 3, leaving 5, so 300
        // gives (3, 5).
        assertEquals(3 to 5, LevelSystem.addXp(1, 0, 125 + 170 + 5))
        // At level 99 the level stops rising while the XP total keeps all 10,000.
        assertEquals(99 to 10_000, LevelSystem.addXp(99, 0, 10_000))
        prefs.grantPilotXp(125 + 170 + 5)
        assertEquals(3, prefs.pilotLevel)
        assertEquals(5, prefs.pilotXp)
    }

    @Test
    fun upgradePurchasesAreRefusedAtTheTopOrWhenShort() {
        prefs.ether = 64
        assertFalse(prefs.tryBuyUpgrade(UpgradeId.HULL))
        assertEquals(64, prefs.ether)
        // 175 is exactly two hull levels, with the first costing more than the 64 refused above,
        // so two purchases leave 0.
        prefs.ether = 65 + 110
        assertTrue(prefs.tryBuyUpgrade(UpgradeId.HULL))
        assertTrue(prefs.tryBuyUpgrade(UpgradeId.HULL))
        assertEquals(2, prefs.getUpgradeLevel(UpgradeId.HULL))
        assertEquals(0, prefs.ether)
        prefs.setUpgradeLevel(UpgradeId.MAGNET, 5)
        prefs.ether = 10_000
        // Magnet set to 5 is its top, so even a large balance is refused and left untouched.
        assertFalse(prefs.tryBuyUpgrade(UpgradeId.MAGNET))
        assertEquals(10_000, prefs.ether)
        // Int.MAX_VALUE as the price past the top level means no balance can cover it.
        assertEquals(Int.MAX_VALUE, UpgradeCatalog.price(UpgradeId.MAGNET, 6))
    }

    @Test
    fun skinsAreFreeOwnedOrBoughtOnceAndOutOfRangeIsLocked() {
        assertTrue(SkinCatalog.isUnlocked(prefs, 0))
        // The free skin succeeds without any ether.
        assertTrue(SkinCatalog.tryPurchase(prefs, 0))
        assertFalse(SkinCatalog.isUnlocked(prefs, -1))
        assertFalse(SkinCatalog.isUnlocked(prefs, 20))
        assertFalse(SkinCatalog.tryPurchase(prefs, 20))
        prefs.ether = 500
        assertFalse(SkinCatalog.tryPurchase(prefs, 3))
        assertFalse(SkinCatalog.isUnlocked(prefs, 3))
        // Skin 3 is beyond 500 while skin 2 costs 420, leaving 80.
        assertTrue(SkinCatalog.tryPurchase(prefs, 2))
        assertEquals(80, prefs.ether)
        // Buying an owned skin again still reports success and charges nothing.
        assertTrue(SkinCatalog.tryPurchase(prefs, 2))
        assertEquals(80, prefs.ether)
        assertTrue(SkinCatalog.isUnlocked(prefs, 2))
    }

    @Test
    fun statsFollowUpgradesWithinTheirCaps() {
        val base = PlayerStats.from(prefs, 1)
        assertEquals(104, base.maxHp)
        // With no repair upgrade the interval is 9999 seconds.
        assertEquals(9999f, base.regenIntervalSec, 0f)
        prefs.setUpgradeLevel(UpgradeId.CANNON, 3)
        prefs.setUpgradeLevel(UpgradeId.SHIELD, 6)
        prefs.setUpgradeLevel(UpgradeId.REPAIR, 5)
        val strong = PlayerStats.from(prefs, 8)
        // Expected damage at cannon 3 and pilot level 8: base 1, plus 3, plus 2.
        assertEquals(1 + 3 + 2, strong.bulletDamage)
        assertEquals(0.4f, strong.damageReduction, 0f)
        assertEquals(6f, strong.regenIntervalSec, 0.001f)
    }

    @Test
    fun theShipMovesOnlyInARunAndStaysInItsZone() {
        val engine = GameEngine(720f, 1280f, prefs)
        val start = engine.player.copy()
        engine.movePlayerTo(100f, 1000f)
        // Outside a run both the move and the pause toggle are ignored.
        engine.togglePause()
        assertEquals(start, engine.player)
        assertFalse(engine.isPaused)
        engine.resetForNewRun()
        engine.gameplayActive = true
        val margin = engine.playerRadius * 1.2f
        engine.movePlayerTo(-50f, 100f)
        // X is clamped to a margin of 1.2 ship radii from each side.
        assertEquals(margin, engine.player.x, 0.01f)
        assertEquals(start.y, engine.player.y, 0.01f)
        engine.movePlayerTo(800f, 300f)
        assertEquals(720f - margin, engine.player.x, 0.01f)
        // Y is clamped to 62% of the height, 1280 × 0.62 = 793.6.
        assertEquals(1280f * 0.62f, engine.player.y, 0.01f)
        engine.togglePause()
        // While paused, the move is ignored and x stays at its clamped value.
        engine.movePlayerTo(360f, 1100f)
        assertEquals(720f - margin, engine.player.x, 0.01f)
    }

    @Test
    fun spawnedMeteorsAndShipsVaryInSizeAndSpeed() {
        val engine = GameEngine(720f, 1280f, prefs)
        // An identity set counts each spawned object once, even if two enemies compare equal.
        val seen = Collections.newSetFromMap(IdentityHashMap<Enemy, Boolean>())
        val meteors = mutableListOf<Enemy>()
        val ships = mutableListOf<Enemy>()
        // Maxed upgrades keep runs going longer, so more spawns are seen per run.
        for (u in UpgradeCatalog.ALL) prefs.setUpgradeLevel(u.id, u.maxLevel)
        while (ships.size < 20) {
            // A new run starts whenever the current one ends, reaches a boss, or is inactive.
            if (engine.isGameOver || engine.hasBoss || !engine.gameplayActive) {
                engine.resetForNewRun()
                engine.gameplayActive = true
            }
            engine.movePlayerTo(engine.player.x, engine.player.y)
            engine.update(0.05f)
            for (e in engine.getEnemies()) if (seen.add(e)) (if (e.kind.isSpaceship()) ships else meteors) += e
        }
        // Requiring more than half distinct values shows sizes and speeds are not fixed per kind.
        assertTrue(meteors.map { it.radius }.distinct().size > meteors.size / 2)
        assertTrue(meteors.map { it.baseSpeed }.distinct().size > meteors.size / 2)
        assertTrue(ships.map { it.baseSpeed }.distinct().size > ships.size / 2)
    }

    @Test
    fun aLoopingAnimationRepeatsAndAOneShotStopsOnItsLastFrame() {
        val frames = List(2) { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) }
        val drawn = mutableListOf<Bitmap>()
        // This canvas records which bitmap each draw call uses.
        val canvas = object : Canvas() {
            override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) {
                drawn += bitmap
            }
        }
        for (loop in listOf(true, false)) {
            val anim = SpriteAnimation(null, emptyList(), frames, frameDurationSec = 0.1f, loop = loop)
            // 0.25 s at 0.1 s per frame is 2.5 frames. Looping wraps to frame 0, and one-shot
            // holds frame 1.
            anim.update(0.25f)
            anim.draw(canvas, 0f, 0f, 10f, Paint())
        }
        assertEquals(listOf(frames[0], frames[1]), drawn)
    }
}
