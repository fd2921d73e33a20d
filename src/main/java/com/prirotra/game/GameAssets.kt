/*
 * Loads the game's sprite atlases on a background thread and draws ships, meteors, pickups,
 * bullets and effects from them. loadAsync runs loadAll, then publishes the volatile flags ready,
 * enemyPackReady and animationsReady, which gate animation updates and the enemy draw path.
 * release() frees both atlases and can run while loading is still in progress. Most draw methods
 * look up a named atlas region and fall back to another sprite, or draw nothing, when the atlas or
 * region is missing. Most draws share one Paint whose alpha is set per call and restored
 * afterwards.
 */
package com.prirotra.game

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

class GameAssets(private val context: Context) {

    /**
     * The main atlas is null until loadAll succeeds and again after release(); draw methods use it
     * null-safely, so they draw nothing meanwhile.
     */
    private var atlas: SpriteAtlas? = null
    /**
     * The enemy pack is optional: without it, enemy ships and bullets switch to main-atlas
     * fallbacks.
     */
    private var enemyAtlas: SpriteAtlas? = null

    @Volatile
    var ready: Boolean = false
        private set

    @Volatile
    var enemyPackReady: Boolean = false
        private set

    /**
     * Taken from engineFlame.isAtlasBased after loading, so explosion updates and resets are gated
     * on whether the engine flame was built from the atlas.
     */
    @Volatile
    private var animationsReady: Boolean = false

    /**
     * release() sets this first, so the loader thread, which checks it after loadAll, frees
     * whatever it stored after the release.
     */
    @Volatile
    private var released: Boolean = false

    private var engineFlame: SpriteAnimation = SpriteAnimation.EMPTY
    private var explosion: SpriteAnimation = SpriteAnimation.EMPTY
    private var bulletAnim: SpriteAnimation = SpriteAnimation.EMPTY

    private val spritePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    // Полный пак Space Shooter: 20 скинов → ship_1..9
    private val skinToShip = intArrayOf(
        0, 1, 2, 3, 4, 5, 6, 7, 8,   // skins 0–8
        0, 1, 2, 3, 4, 5, 8, 7, 6,   // skins 9–17
        8, 7                          // skins 18–19
    )

    /**
     * onReady runs on the loader thread, not the main thread, after success and after a caught
     * OutOfMemoryError or Exception. A failed load ends in release(), leaving ready false.
     */
    fun loadAsync(onReady: () -> Unit) {
        Thread({
            try {
                loadAll()
                // A release() during loading frees what the loader has stored since.
                if (released) release()
                // After a release during loading, atlas is null here, so ready ends false.
                ready = atlas != null
                animationsReady = engineFlame.isAtlasBased
            } catch (_: OutOfMemoryError) {
                release()
            } catch (_: Exception) {
                release()
            }
            onReady()
        }, "GameAssetsLoader").start()
    }

    private fun loadAll() {
        // If the main atlas fails, the enemy pack and animations are skipped and stay EMPTY, and
        // ready becomes false.
        atlas = SpriteAtlas.load(context) ?: return

        enemyAtlas = SpriteAtlas.loadFromAssets(
            context,
            "enemy_and_bonus/Spritesheet/sheet.png",
            "enemy_and_bonus/Spritesheet/sheet.xml",
        )
        enemyPackReady = enemyAtlas != null

        // Frame names absent from the atlas are filtered out first, so each animation gets only
        // existing frames, possibly an empty list.
        engineFlame = SpriteAnimation.fromAtlas(
            atlas!!,
            listOf(1, 2, 3, 4).map { SpriteAtlas.regionName("spaceEffects", it) }
                .filter { atlas!!.has(it) },
            frameDurationSec = 0.07f,
        )
        explosion = SpriteAnimation.fromAtlas(
            atlas!!,
            listOf(13, 14, 15, 16).map { SpriteAtlas.regionName("spaceEffects", it) }
                .filter { atlas!!.has(it) },
            frameDurationSec = 0.09f,
            loop = false,
        )
        bulletAnim = SpriteAnimation.fromAtlas(
            atlas!!,
            listOf(1, 3, 5, 7).map { SpriteAtlas.regionName("spaceMissiles", it) }
                .filter { atlas!!.has(it) },
            frameDurationSec = 0.055f,
        )
    }

    private fun shipKey(skinIndex: Int): String {
        // The 20-entry table maps skins onto nine ship sprites and clamps out-of-range indices.
        // Skin 15 reads entry 8 and gives spaceShips 9; skin 25 clamps to index 19 and gives ship
        // 8; skin -3 clamps to 0 and gives ship 1.
        val ship = skinToShip[skinIndex.coerceIn(0, skinToShip.lastIndex)]
        return SpriteAtlas.regionName("spaceShips", ship + 1)
    }

    /**
     * This when is an expression over the enum with no else, so a new EnemyKind will not compile
     * until it gets a branch. Drone, sentinel and boss reuse the rock and crystal images.
     */
    private fun meteorKey(kind: EnemyKind): String = when (kind) {
        EnemyKind.ROCK -> SpriteAtlas.regionName("spaceMeteors", 1)
        EnemyKind.ICE_COMET -> SpriteAtlas.regionName("spaceMeteors", 2)
        EnemyKind.METEOR_FIRE -> SpriteAtlas.regionName("spaceMeteors", 3)
        EnemyKind.CRYSTAL -> SpriteAtlas.regionName("spaceMeteors", 4)
        EnemyKind.DRONE, EnemyKind.SENTINEL -> SpriteAtlas.regionName("spaceMeteors", 1)
        EnemyKind.BOSS -> SpriteAtlas.regionName("spaceMeteors", 4)
    }

    fun drawEnemyShip(
        canvas: Canvas,
        spriteName: String,
        x: Float,
        y: Float,
        diameter: Float,
        alpha: Int = 255,
    ) {
        val ea = enemyAtlas
        if (ea != null && ea.has(spriteName)) {
            // Alpha is saved and restored because spritePaint is shared by every draw that uses
            // it.
            val prevAlpha = spritePaint.alpha
            spritePaint.alpha = alpha
            ea.draw(canvas, spriteName, x, y, diameter, spritePaint, rotationDeg = 180f)
            spritePaint.alpha = prevAlpha
        } else {
            // The fallback draws the drone meteor from the main atlas, unrotated and at the
            // paint's current alpha, ignoring the alpha argument.
            drawMeteor(canvas, EnemyKind.DRONE, x, y, diameter, 0f)
        }
    }

    fun drawEnemyLaser(canvas: Canvas, bullet: EnemyBullet, length: Float) {
        // Draws nothing, with no fallback, when the enemy atlas or the bullet's laser sprite is
        // missing.
        val ea = enemyAtlas ?: return
        val name = bullet.laserSprite
        if (!ea.has(name)) return
        val prevAlpha = spritePaint.alpha
        spritePaint.alpha = 220
        ea.draw(canvas, name, bullet.x, bullet.y, length, spritePaint, rotationDeg = 180f)
        spritePaint.alpha = prevAlpha
    }

    fun drawShip(
        canvas: Canvas,
        skinIndex: Int,
        x: Float,
        y: Float,
        diameter: Float,
        rotationDeg: Float = 0f,
        alpha: Int = 255,
    ) {
        val prevAlpha = spritePaint.alpha
        spritePaint.alpha = alpha
        // With no atlas nothing is drawn, yet alpha is still set and restored.
        atlas?.draw(canvas, shipKey(skinIndex), x, y, diameter, spritePaint, rotationDeg)
        spritePaint.alpha = prevAlpha
    }

    fun drawMeteor(canvas: Canvas, kind: EnemyKind, x: Float, y: Float, diameter: Float, rotationDeg: Float) {
        atlas?.draw(canvas, meteorKey(kind), x, y, diameter, spritePaint, rotationDeg)
    }

    fun drawPickupEther(canvas: Canvas, x: Float, y: Float, diameter: Float, rotationDeg: Float = 0f) {
        val key = SpriteAtlas.regionName("spaceParts", 37)
        val a = atlas
        // Falls back to spaceEffects 14 without checking that region; with no atlas nothing is
        // drawn.
        if (a != null && a.has(key)) {
            a.draw(canvas, key, x, y, diameter, spritePaint, rotationDeg)
        } else {
            a?.draw(
                canvas,
                SpriteAtlas.regionName("spaceEffects", 14),
                x,
                y,
                diameter,
                spritePaint,
                rotationDeg,
            )
        }
    }

    fun drawPickupStar(canvas: Canvas, x: Float, y: Float, diameter: Float, rotationDeg: Float = 0f) {
        atlas?.draw(
            canvas,
            SpriteAtlas.regionName("spaceEffects", 12),
            x,
            y,
            diameter,
            spritePaint,
            rotationDeg,
        )
    }

    fun drawFireTrail(canvas: Canvas, x: Float, y: Float, diameter: Float, rotationDeg: Float = 0f) {
        atlas?.draw(
            canvas,
            SpriteAtlas.regionName("spaceEffects", 5),
            x,
            y,
            diameter,
            spritePaint,
            rotationDeg,
        )
    }

    fun drawBullet(canvas: Canvas, bullet: Bullet, diameter: Float) {
        bulletAnim.drawAt(canvas, bullet.animTime, bullet.x, bullet.y, diameter, spritePaint, 0f)
    }

    fun drawEnemyBullet(canvas: Canvas, bullet: EnemyBullet, length: Float) {
        // Once the enemy pack is loaded, the laser path is taken even if it then draws nothing for
        // a missing sprite.
        if (enemyPackReady) {
            drawEnemyLaser(canvas, bullet, length)
            return
        }
        val key = SpriteAtlas.regionName("spaceMissiles", 2)
        val a = atlas
        if (a != null && a.has(key)) {
            // The size comes from the laser length: length 40 gives a 14-unit sprite, and the
            // animation fallback uses the same size.
            a.draw(canvas, key, bullet.x, bullet.y, length * 0.35f, spritePaint, rotationDeg = 180f)
        } else {
            bulletAnim.drawAt(canvas, bullet.animTime, bullet.x, bullet.y, length * 0.35f, spritePaint, 180f)
        }
    }

    fun drawPickupHeal(canvas: Canvas, x: Float, y: Float, diameter: Float, pulse: Float) {
        val key = SpriteAtlas.regionName("spaceEffects", 11)
        // Pulse scales the rotation: pulse 0.5 tilts the heal sprite by 6 degrees.
        atlas?.draw(canvas, key, x, y, diameter, spritePaint, rotationDeg = pulse * 12f)
    }

    fun updateAnimations(dt: Float) {
        if (!ready) return
        engineFlame.update(dt)
        bulletAnim.update(dt)
    }

    fun updateExplosion(dt: Float) {
        if (!animationsReady) return
        explosion.update(dt)
    }

    fun resetExplosion() {
        if (animationsReady) explosion.reset()
    }

    /**
     * Reports finished when animations are not ready, so a caller waiting on the explosion
     * proceeds at once.
     */
    fun isExplosionFinished(): Boolean = !animationsReady || explosion.finished

    fun drawEngineFlame(
        canvas: Canvas,
        x: Float,
        y: Float,
        diameter: Float,
        paint: Paint,
        rotationDeg: Float = 0f,
        alpha: Int = 255,
    ) {
        // Uses the caller's paint, not spritePaint, and restores that paint's alpha.
        val prev = paint.alpha
        paint.alpha = alpha
        engineFlame.draw(canvas, x, y, diameter, paint, rotationDeg)
        paint.alpha = prev
    }

    fun drawExplosion(canvas: Canvas, x: Float, y: Float, diameter: Float, paint: Paint) {
        explosion.draw(canvas, x, y, diameter, paint, 0f)
    }

    fun release() {
        // The flags drop before the bitmaps are recycled, so a running loader and the gated
        // updates see the release first.
        released = true
        ready = false
        enemyPackReady = false
        animationsReady = false
        atlas?.recycle()
        atlas = null
        enemyAtlas?.recycle()
        enemyAtlas = null
        // The animations were built from the recycled atlas, so they are replaced by EMPTY.
        engineFlame = SpriteAnimation.EMPTY
        explosion = SpriteAnimation.EMPTY
        bulletAnim = SpriteAnimation.EMPTY
    }
}
