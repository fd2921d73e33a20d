/*
 * Runs one vertical-shooter session. update(dt) always animates the dust and nebula backdrop.
 * While gameplayActive is true and the game is not paused, it also ticks timers, spawns meteors,
 * ships, pickups and bosses, moves every entity, resolves bullet, pickup and contact collisions,
 * and ends the run when HP reaches zero. Touch input enters through movePlayerTo, which also
 * fires, and renderers read state through public fields and the copying get functions. Player
 * stats come from PlayerStats for the current run level and refresh on each level-up. Best score,
 * ether and pilot XP reach PrefsStore only in endGame, and resetForNewRun clears all per-run lists
 * and counters before a new run.
 */
package com.prirotra.game

import kotlin.math.hypot
import kotlin.math.sin
import kotlin.random.Random

class GameEngine(
    private var screenWidth: Float,
    private var screenHeight: Float,
    private val prefs: PrefsStore
) {
    /**
     * Starts at the same 82%-of-height spot that playerDefaultY returns. The Vec2 is mutated in
     * place, never replaced, so a reference held by a renderer stays current.
     */
    val player: Vec2 = Vec2(screenWidth / 2f, screenHeight * 0.82f)
    /**
     * Computed once from the width given at construction. It scales hit circles, bullet spread,
     * the player's screen margins and pickup reach.
     */
    val playerRadius: Float = screenWidth * 0.045f

    /**
     * Live simulation lists owned by the engine. Outside code only receives copies through the get
     * functions near the end of the class.
     */
    private val enemies = mutableListOf<Enemy>()
    private val bullets = mutableListOf<Bullet>()
    private val enemyBullets = mutableListOf<EnemyBullet>()
    private val stars = mutableListOf<PickupStar>()
    private val coins = mutableListOf<PickupCoin>()
    /**
     * Backdrop lists are exposed directly and keep animating even when no run is active.
     */
    val dust = mutableListOf<DustMote>()
    val nebulae = mutableListOf<NebulaBlob>()

    var score = 0
    var bestScore = 0
        private set
    var isGameOver = false
    var isPaused = false
    /**
     * Gates both input in movePlayerTo and everything in update after the backdrop animation.
     */
    var gameplayActive = false
    /**
     * After every live update this holds the larger of bulletInvulnTimer and bumpInvulnTimer, so a
     * single value can drive a blink effect.
     */
    var invulnTimer = 0f
        private set

    /** Jogador tocando/recebendo dano direto (cooldown curto vs invulnTimer dos tiros). */
    private var bumpInvulnTimer = 0f

    /** Mensagem breve ao subir de nível no run. */
    var levelUpFlash = 0f
        private set

    var runLevel = 1
        private set
    var runXp = 0
        private set
    var playerHp = 100
        private set
    var playerMaxHp = 100
        private set
    /** Fragmentos de éter coletados neste run (moeda de compras). */
    var etherShardsThisRun = 0
        private set

    /** Recompensa de éter no último game over (para UI). */
    var lastRunEtherTotal = 0
        private set
    var lastRunEtherShards = 0
        private set
    var lastRunEtherTimeBonus = 0
        private set
    var lastRunEtherScoreBonus = 0
        private set
    var lastRunEtherLevelBonus = 0
        private set

    /**
     * Rebuilt only by refreshStats. The cached fields below copy its values so the loop reads
     * plain numbers.
     */
    private var stats: PlayerStats = PlayerStats.from(prefs, 1)
    private var bulletDamage = 1
    private var fireCooldownSec = 0.095f
    private var magnetMul = 1f
    /**
     * Any value of 9000 or more disables regeneration in update. 9999 acts as the off state until
     * refreshStats copies the real interval.
     */
    private var regenIntervalSec = 9999f

    /**
     * Counts down in update. tryFire fires only when it is at zero and then resets it to
     * fireCooldownSec.
     */
    private var fireCooldown = 0f

    /**
     * Seconds of live, unpaused, not-over gameplay. It drives difficulty, the meteor mix, ship
     * unlocking, damage scaling and the end-of-run time bonus.
     */
    private var elapsed = 0f
    private var spawnTimer = 0f
    private var shipSpawnTimer = 0f
    private var pickupTimer = 0f
    private var coinTimer = 0f
    private var healTimer = 0f
    /**
     * Grows without bound. nextSpawnX takes it modulo SPAWN_LANES so consecutive spawns rotate
     * through the lanes.
     */
    private var spawnLane = 0
    /**
     * Time since the last regen tick. It only resets when a heal is applied, so it keeps growing
     * while HP is full.
     */
    private var regenAccum = 0f
    /**
     * Fractional passive XP carried between frames until a whole point is earned.
     */
    private var timeXpAccum = 0f

    /**
     * Blocks enemy-bullet damage while positive. A body bump also extends it to at least half of
     * BUMP_INVULN_SEC.
     */
    private var bulletInvulnTimer = 0f

    /** Boss nunca sai pela borda inferior; anuncio quando aparece. */
    var bossAnnounceTimer = 0f
        private set

    /** Último nível (múltiplo de 15) em que o boss foi gerado. */
    private var lastBossSpawnLevel = 0

    /**
     * Set by endGame at the ship's last position. Only resetForNewRun clears the flag.
     */
    var deathExplosionActive = false
    var deathExplosionX = 0f
    var deathExplosionY = 0f

    private val heals = mutableListOf<PickupHeal>()

    /**
     * Seeds 40 dust motes and 3 nebula blobs across the whole screen, so the backdrop is populated
     * before any run starts. The twinkle and hue values offset each item's sine animation.
     */
    init {
        bestScore = prefs.bestScore
        runLevel = 1
        repeat(40) {
            dust += DustMote(
                x = Random.nextFloat() * screenWidth,
                y = Random.nextFloat() * screenHeight,
                speed = 18f + Random.nextFloat() * 90f,
                size = 0.8f + Random.nextFloat() * 2.2f,
                twinkle = Random.nextFloat() * 6.28f
            )
        }
        repeat(3) {
            nebulae += NebulaBlob(
                x = Random.nextFloat() * screenWidth,
                y = Random.nextFloat() * screenHeight,
                radius = screenWidth * (0.35f + Random.nextFloat() * 0.45f),
                drift = 6f + Random.nextFloat() * 14f,
                hue = Random.nextFloat()
            )
        }
    }

    /**
     * Guards against a zero max so the HP bar never divides by zero.
     */
    val playerHpRatio: Float
        get() = if (playerMaxHp <= 0) 0f else playerHp.toFloat() / playerMaxHp

    val runXpToNext: Int get() = LevelSystem.xpToNextLevel(runLevel)
    val runXpRatio: Float
        get() {
            // The divisor is floored at 1 and the ratio is clamped to 0..1, so a level table
            // returning 0 still yields a valid bar fill.
            val need = runXpToNext.coerceAtLeast(1)
            return (runXp.toFloat() / need).coerceIn(0f, 1f)
        }

    /**
     * Scans all enemies on every read. update checks it each frame to stop normal meteor and ship
     * spawning while a boss is alive.
     */
    val hasBoss: Boolean
        get() = enemies.any { it.kind == EnemyKind.BOSS }

    /**
     * Clears every per-run list, timer and counter. nebulae, dust, gameplayActive and
     * lastRunEtherLevelBonus are not reset here.
     */
    fun resetForNewRun() {
        enemies.clear()
        bullets.clear()
        enemyBullets.clear()
        stars.clear()
        coins.clear()
        heals.clear()
        fireCooldown = 0f
        score = 0
        elapsed = 0f
        spawnTimer = 0f
        shipSpawnTimer = 0f
        spawnLane = 0
        pickupTimer = 0f
        coinTimer = 0f
        healTimer = 0f
        etherShardsThisRun = 0
        lastRunEtherTotal = 0
        lastRunEtherShards = 0
        lastRunEtherTimeBonus = 0
        lastRunEtherScoreBonus = 0
        runLevel = 1
        runXp = 0
        bulletInvulnTimer = 0f
        invulnTimer = 0f
        bumpInvulnTimer = 0f
        levelUpFlash = 0f
        bossAnnounceTimer = 0f
        lastBossSpawnLevel = 0
        regenAccum = 0f
        timeXpAccum = 0f
        isGameOver = false
        isPaused = false
        deathExplosionActive = false
        // Re-reads the stored best score, which endGame may have raised.
        bestScore = prefs.bestScore
        player.x = screenWidth / 2f
        player.y = playerDefaultY()
        // Stats are rebuilt for level 1 before HP is assigned. Setting HP to the new max
        // afterwards means every run starts at full health, whatever top-up refreshStats applied.
        refreshStats()
        playerHp = playerMaxHp
    }

    fun resize(width: Float, height: Float) {
        screenWidth = width
        screenHeight = height
        // Pulls the ship back inside the new bounds: 1.5 radii from either side, and between 62%
        // and 88% of the new height.
        player.x = player.x.coerceIn(playerRadius * 1.5f, width - playerRadius * 1.5f)
        player.y = player.y.coerceIn(playerMinY(), playerMaxY())
    }

    /** Limite superior da zona do jogador. */
    private fun playerMinY() = screenHeight * 0.62f

    /**
     * Lower limit of the player zone, at 88% of height.
     */
    private fun playerMaxY() = screenHeight * 0.88f

    /** Y padrão da nave durante o gameplay. */
    private fun playerDefaultY() = screenHeight * 0.82f

    /** Toques acima desta Y não alteram a altura da nave. */
    private fun playerFlyZoneTop() = screenHeight * 0.13f

    /**
     * Does nothing unless a run is live and unpaused. x always follows the touch within a
     * 1.2-radius margin. y follows only when the touch is below the top 13% of the screen, and is
     * then clamped to the player band. Every accepted move also calls tryFire, so dragging is what
     * keeps the ship shooting.
     */
    fun movePlayerTo(touchX: Float, touchY: Float) {
        if (!gameplayActive || isGameOver || isPaused) return
        val margin = playerRadius * 1.2f
        player.x = touchX.coerceIn(margin, screenWidth - margin)
        if (touchY > playerFlyZoneTop()) {
            player.y = touchY.coerceIn(playerMinY(), playerMaxY())
        }
        tryFire()
    }

    private fun tryFire() {
        // Returns without firing while the cooldown is positive. A shot resets it to
        // fireCooldownSec, so the fire rate comes from PlayerStats.
        if (fireCooldown > 0f) return
        fireCooldown = fireCooldownSec
        sound?.playPlayerShoot()
        // Drops the oldest shots from the front of the list until fewer than MAX_BULLETS remain,
        // then the pair is appended.
        while (bullets.size >= MAX_BULLETS) bullets.removeAt(0)
        // Two shots spawn side by side, 0.38 radius left and right of center and just above the
        // ship's nose. Both get a speed of 95% of screen height.
        val spread = playerRadius * 0.38f
        val spawnY = player.y - playerRadius * 0.75f
        val speed = screenHeight * 0.95f
        bullets += Bullet(player.x - spread, spawnY, speed)
        bullets += Bullet(player.x + spread, spawnY, speed)
    }

    /**
     * Grows linearly without a cap at 5% per second. For example, elapsed 20 s gives 2.0 and 60 s
     * gives 4.0.
     */
    private fun difficultyMul(): Float = 1f + elapsed * 0.05f

    /**
     * Movement scaling capped at 1.45, which is reached at 25 s (1 + 25 × 0.018).
     */
    private fun speedDifficultyMul(): Float = (1f + elapsed * 0.018f).coerceAtMost(1.45f)

    /**
     * With magnetMul 1 the reach is 1.5 player radii. Each additional 1.0 of magnetMul adds 0.35
     * radii.
     */
    private fun pickupReach(): Float =
        pickupReachBase() * (1.15f + magnetMul * 0.35f)

    private fun pickupReachBase(): Float = playerRadius

    /**
     * Copies the level-dependent stats into the cached fields and re-clamps HP to the new maximum.
     */
    private fun refreshStats() {
        stats = PlayerStats.from(prefs, runLevel)
        bulletDamage = stats.bulletDamage
        fireCooldownSec = stats.fireCooldownSec
        magnetMul = stats.magnetMul
        regenIntervalSec = stats.regenIntervalSec
        val prevMax = playerMaxHp
        playerMaxHp = stats.maxHp
        if (playerHp > playerMaxHp) playerHp = playerMaxHp
        // A larger max raises current HP by the same difference only during a live, unfinished
        // run. Otherwise HP is just capped.
        if (playerMaxHp > prevMax && gameplayActive && !isGameOver) {
            playerHp = (playerHp + (playerMaxHp - prevMax)).coerceAtMost(playerMaxHp)
        }
    }

    /**
     * LevelSystem.addXp returns the new level and the leftover XP. Only a level gain triggers the
     * stat refresh, the heal, the flash and the boss check.
     */
    private fun grantRunXp(amount: Int) {
        val (newLevel, newXp) = LevelSystem.addXp(runLevel, runXp, amount)
        if (newLevel > runLevel) {
            val prevMax = playerMaxHp
            runLevel = newLevel
            runXp = newXp
            refreshStats()
            // Level-up heals by the max-HP growth measured from before refreshStats, plus 6,
            // capped at the max.
            playerHp = (playerHp + (playerMaxHp - prevMax) + 6).coerceAtMost(playerMaxHp)
            levelUpFlash = 1.4f
            // Only the level reached by this grant is checked for a boss spawn.
            maybeSpawnBoss(newLevel)
        } else {
            runLevel = newLevel
            runXp = newXp
        }
    }

    /**
     * Adds 0.35 per point of difficulty above 1 and 0.018 per second, clamped to 0.92..1.65. At
     * elapsed 10 s, diff is 1.5, so the scale is 0.92 + 0.175 + 0.18 = 1.275.
     */
    private fun damageScale(diff: Float): Float =
        (0.92f + (diff - 1f) * 0.35f + elapsed * 0.018f).coerceIn(0.92f, 1.65f)

    /**
     * Both multiplications truncate toward zero, and the result never drops below 1. For example,
     * raw 34 × 1.275 gives 43, and with damageReduction 0.2 that becomes 34.
     */
    private fun resolveDamage(raw: Int, diff: Float): Int {
        val scaled = (raw * damageScale(diff)).toInt()
        return (scaled * (1f - stats.damageReduction)).toInt().coerceAtLeast(1)
    }

    private fun applyBumpDamage(raw: Int, diff: Float) {
        // The short bump cooldown is checked separately from bullet invulnerability, so a bump can
        // land right after a bullet hit.
        if (bumpInvulnTimer > 0f || isGameOver) return
        playerHp -= resolveDamage(raw, diff)
        bumpInvulnTimer = BUMP_INVULN_SEC
        // A bump also grants half of its cooldown as bullet protection, but never shortens a
        // longer bullet timer that is already running.
        bulletInvulnTimer = maxOf(bulletInvulnTimer, BUMP_INVULN_SEC * 0.5f)
        invulnTimer = maxOf(bulletInvulnTimer, bumpInvulnTimer)
        sound?.playPlayerHit()
        if (playerHp <= 0) {
            playerHp = 0
            endGame()
        }
    }

    private fun applyBulletDamage(raw: Int, diff: Float) {
        // While the bullet timer runs, incoming shots deal nothing. Callers still remove those
        // bullets.
        if (bulletInvulnTimer > 0f || isGameOver) return
        playerHp -= resolveDamage(raw, diff)
        bulletInvulnTimer = INVULN_BULLET_SEC
        // The combined timer uses the full bullet window or the remaining bump window, whichever
        // is longer.
        invulnTimer = maxOf(INVULN_BULLET_SEC, bumpInvulnTimer)
        sound?.playPlayerHit()
        if (playerHp <= 0) {
            playerHp = 0
            endGame()
        }
    }

    /**
     * Call once per frame with dt in seconds. The backdrop always moves. Beyond that, the order
     * is: timers, spawning, regen, movement, overlap separation, culling, player bullets against
     * enemies, pickups, body contact, then enemy bullets.
     */
    fun update(dt: Float) {
        for (d in dust) {
            d.twinkle += dt * 3f
            d.y += d.speed * dt
            if (d.y > screenHeight + 4f) {
                d.y = -4f
                d.x = Random.nextFloat() * screenWidth
            }
        }
        for (n in nebulae) {
            n.y += n.drift * dt * 0.15f
            // Outside gameplay the sine argument is fixed at the blob's hue, so each nebula drifts
            // sideways at a constant rate instead of swaying.
            n.x += sin((if (gameplayActive) elapsed else 0f) * 0.08f + n.hue) * 3f * dt
            if (n.y - n.radius > screenHeight + 80f) {
                n.y = -n.radius * 0.5f
                n.x = Random.nextFloat() * screenWidth
            }
        }

        if (!gameplayActive) return
        if (isPaused) return

        elapsed += dt
        // These countdowns still run after game over, so flashes and the blink finish while the
        // death screen shows.
        if (levelUpFlash > 0f) levelUpFlash = (levelUpFlash - dt).coerceAtLeast(0f)
        if (bossAnnounceTimer > 0f) bossAnnounceTimer = (bossAnnounceTimer - dt).coerceAtLeast(0f)
        if (bulletInvulnTimer > 0f) bulletInvulnTimer = (bulletInvulnTimer - dt).coerceAtLeast(0f)
        if (bumpInvulnTimer > 0f) bumpInvulnTimer = (bumpInvulnTimer - dt).coerceAtLeast(0f)
        invulnTimer = maxOf(bulletInvulnTimer, bumpInvulnTimer)

        // After death only the timers above advance. Spawning, movement and collisions freeze.
        if (isGameOver) return

        val diff = difficultyMul()
        // Score grows with time, weighted by the current difficulty.
        score += (10f * dt * diff).toInt()

        // Passive XP accrues at 2.5 per second and is paid in whole points, with the fraction
        // carried over. At 60 fps the accumulator crosses 1 about every 24 frames.
        timeXpAccum += dt * 2.5f
        if (timeXpAccum >= 1f) {
            val gain = timeXpAccum.toInt()
            grantRunXp(gain)
            timeXpAccum -= gain
        }

        spawnTimer += dt
        shipSpawnTimer += dt
        pickupTimer += dt
        coinTimer += dt
        healTimer += dt

        // While a boss is present no meteors or ships spawn, and their timers keep counting.
        if (!hasBoss) {
            // The interval shrinks with difficulty but is held between 0.55 and 1.35 s. At diff 2
            // it is 0.675 s; at diff 4 the raw 0.3375 is raised to 0.55.
            val spawnInterval = (1.35f / diff).coerceIn(0.55f, 1.35f)
            if (spawnTimer >= spawnInterval) {
                spawnTimer = 0f
                spawnMeteor(diff)
            }

            // Starts at 14 s for diff 1, and at diff 2 the raw 7 is clamped up to 9. Ships only
            // appear after 22 s or from run level 4.
            val shipInterval = (14f / diff).coerceIn(9f, 18f)
            if ((elapsed > 22f || runLevel >= 4) && shipSpawnTimer >= shipInterval) {
                shipSpawnTimer = 0f
                spawnShip(diff)
            }
        }

        // Every 2 s there is a 55% chance of a star.
        if (pickupTimer >= 2f) {
            pickupTimer = 0f
            if (Random.nextFloat() < 0.55f) spawnStarPickup()
        }
        // Every 4.9 s there is a 38% chance of an ether coin.
        if (coinTimer >= 4.9f) {
            coinTimer = 0f
            if (Random.nextFloat() < 0.38f) spawnCoinPickup()
        }
        // Heal rolls happen only when HP is below 85% of max. The timer is not reset otherwise, so
        // a roll happens on the first frame HP drops below that line after 26 s have passed.
        if (healTimer >= 26f && playerHp < playerMaxHp * 0.85f) {
            healTimer = 0f
            if (Random.nextFloat() < 0.22f) spawnHealPickup()
        }

        // Regeneration restores 5 HP per interval. Because regenAccum grows while HP is full, the
        // first tick after taking damage can come on the very next frame.
        if (regenIntervalSec < 9000f) {
            regenAccum += dt
            if (regenAccum >= regenIntervalSec && playerHp < playerMaxHp) {
                regenAccum = 0f
                playerHp = (playerHp + 5).coerceAtMost(playerMaxHp)
            }
        }

        fireCooldown = (fireCooldown - dt).coerceAtLeast(0f)

        val speedMul = speedDifficultyMul()
        for (e in enemies) {
            when {
                e.kind.isBoss() -> updateBoss(e, dt, speedMul)
                e.kind.isSpaceship() -> updateSpaceship(e, dt, speedMul)
                else -> e.update(dt, screenWidth, speedMul)
            }
            // shootTimer grows for every enemy, but tryEnemyShoot only acts on ships and the boss.
            e.shootTimer += dt
            tryEnemyShoot(e)
        }
        // Separation runs after movement and before culling and collisions, so hits are tested
        // against the separated positions.
        resolveEnemyOverlaps()
        bullets.forEach { it.update(dt) }
        enemyBullets.forEach { it.update(dt) }
        stars.forEach { it.update(dt) }
        coins.forEach { it.update(dt) }
        heals.forEach { it.update(dt) }

        // Bosses are never culled at the bottom. updateBoss also keeps them above 34% of height.
        enemies.removeAll { !it.kind.isBoss() && it.y - it.radius > screenHeight + 40f }
        bullets.removeAll { it.y < -40f || it.y > screenHeight + 40f }
        enemyBullets.removeAll {
            it.y < -60f || it.y > screenHeight + 60f ||
                it.x < -60f || it.x > screenWidth + 60f
        }
        stars.removeAll { it.y - it.radius > screenHeight + 40f }
        coins.removeAll { it.y - it.radius > screenHeight + 40f }
        heals.removeAll { it.y - it.radius > screenHeight + 40f }

        // Each bullet is treated as a small circle of 0.22 player radii against a slightly
        // shrunken enemy circle.
        val bulletHit = playerRadius * 0.22f
        val usedBullets = mutableListOf<Bullet>()
        val destroyed = mutableListOf<Enemy>()
        for (b in bullets) {
            for (e in enemies) {
                // Enemies already destroyed this frame are still in the list until after the loop,
                // so they are skipped explicitly.
                if (e in destroyed) continue
                val dx = b.x - e.x
                val dy = b.y - e.y
                val hitR = e.radius * 0.88f
                if (hypot(dx, dy) < bulletHit + hitR) {
                    // A bullet is consumed on any hit, even when the enemy survives.
                    usedBullets += b
                    if (e.damage(bulletDamage)) {
                        destroyed += e
                        score += scoreForKill(e)
                        grantRunXp(xpForKill(e))
                        onEnemyKilled(e)
                    }
                    // A bullet damages at most one enemy per frame: the first one it overlaps in
                    // list order.
                    break
                }
            }
        }
        // Removal happens after the loops so neither list changes while it is being iterated.
        bullets.removeAll(usedBullets.toSet())
        enemies.removeAll(destroyed.toSet())

        val reach = pickupReach()
        // Each star collected gives 40 score and 3 XP. All stars in reach are taken in the same
        // frame.
        val starGot = stars.filter { hypot(player.x - it.x, player.y - it.y) < it.radius + reach }
        if (starGot.isNotEmpty()) {
            score += starGot.size * 40
            grantRunXp(starGot.size * 3)
            stars.removeAll(starGot.toSet())
            sound?.playPickup()
        }
        // Coins use a 10% larger circle. Each coin gives 1 shard, 18 score and 5 XP.
        val coinGot = coins.filter { hypot(player.x - it.x, player.y - it.y) < it.radius * 1.1f + reach }
        if (coinGot.isNotEmpty()) {
            etherShardsThisRun += coinGot.size
            score += coinGot.size * 18
            grantRunXp(coinGot.size * 5)
            coins.removeAll(coinGot.toSet())
            sound?.playPickup()
        }
        val healGot = heals.filter { hypot(player.x - it.x, player.y - it.y) < it.radius + reach }
        if (healGot.isNotEmpty()) {
            // Each heal pickup restores 14 HP, capped at the max.
            playerHp = (playerHp + healGot.size * 14).coerceAtMost(playerMaxHp)
            heals.removeAll(healGot.toSet())
            sound?.playPickup()
        }

        val playerHitR = playerRadius * 0.88f
        var bumpDamage = 0
        for (e in enemies) {
            val er = collisionRadius(e)
            if (hypot(player.x - e.x, player.y - e.y) < playerHitR + er) {
                // Contact damage from every overlapping enemy is summed into one hit. Two rocks
                // touching at once deal 68 raw damage but start only one bump cooldown.
                bumpDamage += collisionDamage(e.kind)
            }
        }
        if (bumpDamage > 0) {
            applyBumpDamage(bumpDamage, diff)
        }

        val eShots = mutableListOf<EnemyBullet>()
        for (eb in enemyBullets) {
            val d = hypot(player.x - eb.x, player.y - eb.y)
            // Every enemy bullet touching the ship is removed. Only the first in a frame can deal
            // damage, because applyBulletDamage sets bulletInvulnTimer.
            if (d < playerRadius * 0.75f + eb.radius) {
                eShots += eb
                applyBulletDamage(enemyBulletDamage(eb), diff)
            }
        }
        enemyBullets.removeAll(eShots.toSet())
    }

    private fun tryEnemyShoot(e: Enemy) {
        // Only spaceships and the boss shoot. Meteors return here.
        if (!e.kind.isSpaceship() && e.kind != EnemyKind.BOSS) return
        // Firing is allowed only between 6% of height and 8% of height above the player. Shooters
        // near the top edge, or level with or below the ship, stay silent.
        if (e.y < screenHeight * 0.06f || e.y > player.y - screenHeight * 0.08f) return

        when (e.kind) {
            EnemyKind.DRONE -> {
                if (e.shootTimer < 1.45f) return
                e.shootTimer = 0f
                spawnEnemyBulletDown(e, 22, "laserRed07.png")
                sound?.playEnemyShoot()
            }
            EnemyKind.SENTINEL -> {
                if (e.shootTimer < 1.05f) return
                e.shootTimer = 0f
                // The sentinel fires a pair offset left and right by 0.35 radius, with different
                // damage values.
                spawnEnemyBulletDown(e, 20, "laserRed07.png", -e.radius * 0.35f)
                spawnEnemyBulletDown(e, 26, "laserRed09.png", e.radius * 0.35f)
                sound?.playEnemyShoot()
            }
            EnemyKind.BOSS -> {
                if (e.y < screenHeight * 0.12f) return
                val tier = e.bossTier.coerceAtLeast(1)
                // The interval is divided by the tier, capped at 4, and floored at 0.38 s. Tier 1
                // fires every 0.72 s; tier 2 and up compute 0.36 s or less, which becomes 0.38 s.
                val interval = (0.72f / tier.coerceAtMost(4)).coerceAtLeast(0.38f)
                if (e.shootTimer < interval) return
                e.shootTimer = 0f
                // At tier 1 the boss fires a single 27-damage center shot. Tier 2 adds two flank
                // shots of 24, and tier 3 and up add a 45% chance of an outer pair.
                val baseDmg = 24 + tier * 3
                spawnEnemyBulletDown(e, baseDmg, "laserRed09.png")
                if (tier >= 2) {
                    spawnEnemyBulletDown(e, 20 + tier * 2, "laserRed07.png", -e.radius * 0.42f)
                    spawnEnemyBulletDown(e, 20 + tier * 2, "laserRed07.png", e.radius * 0.42f)
                }
                if (tier >= 3 && Random.nextFloat() < 0.45f) {
                    spawnEnemyBulletDown(e, 28 + tier, "laserRed09.png", -e.radius * 0.65f)
                    spawnEnemyBulletDown(e, 28 + tier, "laserRed09.png", e.radius * 0.65f)
                }
                sound?.playEnemyShoot()
            }
            else -> {}
        }
    }

    private fun onEnemyKilled(e: Enemy) {
        when (e.kind) {
            EnemyKind.BOSS -> {
                // A boss kill pays 4 + 2·tier shards and heals 12 + 4·tier HP, so tier 1 gives 6
                // shards and 16 HP.
                etherShardsThisRun += 4 + e.bossTier * 2
                playerHp = (playerHp + 12 + e.bossTier * 4).coerceAtMost(playerMaxHp)
                levelUpFlash = 1.6f
                sound?.playEnemyDestroyed()
            }
            EnemyKind.DRONE, EnemyKind.SENTINEL -> sound?.playEnemyDestroyed()
            else -> {}
        }
    }

    /** Boss em múltiplos de 15: nível 15, 30, 45, 60… Um por vez; sem despawn no fundo. */
    private fun maybeSpawnBoss(atLevel: Int) {
        // lastBossSpawnLevel stops a second spawn for the same level, and hasBoss keeps at most
        // one boss alive.
        if (atLevel >= 15 && atLevel % 15 == 0 && lastBossSpawnLevel < atLevel && !hasBoss) {
            lastBossSpawnLevel = atLevel
            spawnBoss(atLevel)
        }
    }

    private fun spawnBoss(atLevel: Int) {
        // Level 15 gives tier 1, 30 gives tier 2, and so on. The radius grows 0.7% of width per
        // tier and is capped at 14.5%. HP is capped at 420.
        val tier = (atLevel / 15).coerceAtLeast(1)
        val diff = difficultyMul()
        val radius = (screenWidth * (0.10f + tier * 0.007f)).coerceAtMost(screenWidth * 0.145f)
        val maxHp = (85 + tier * 48 + (diff * 12f).toInt()).coerceAtMost(420)
        // Clears non-boss enemies in the upper 45% of the screen so the boss enters an open area.
        enemies.removeAll { it.y < screenHeight * 0.45f && !it.kind.isBoss() }
        enemies += Enemy(
            x = screenWidth / 2f,
            y = -radius - 12f,
            radius = radius,
            baseSpeed = screenHeight * 0.055f,
            spin = 0f,
            kind = EnemyKind.BOSS,
            phase = Random.nextFloat() * 6.28f,
            hp = maxHp,
            maxHp = maxHp,
            shootTimer = Random.nextFloat() * 0.5f,
            shipSprite = pickBossSprite(tier),
            orbitSign = 1f,
            bossTier = tier
        )
        // Drives the boss announcement while it counts down in update.
        bossAnnounceTimer = 2.8f
        sound?.playEnemyShoot()
    }

    private fun pickBossSprite(tier: Int): String = when {
        tier >= 4 -> "ufoRed.png"
        tier >= 2 -> "ufoBlue.png"
        else -> "enemyRed5.png"
    }

    private fun updateBoss(e: Enemy, dt: Float, speedMul: Float) {
        e.phase += dt
        val maxDy = screenHeight * 0.34f
        val maxDx = screenWidth * 0.14f
        // The boss descends until it reaches about 20% of height (±3% by phase), then only bobs
        // slowly.
        if (e.y < screenHeight * (0.2f + sin(e.phase * 0.9f) * 0.03f)) {
            e.y += e.baseSpeed * speedMul * dt * 1.15f // desce até a zona de combate e trava
        } else {
            e.y += sin(e.phase * 1.1f) * screenHeight * 0.008f * dt
        }
        e.y = e.y.coerceAtMost(maxDy)
        e.x += sin(e.phase * 1.5f) * maxDx * dt
        val centerX = screenWidth / 2f
        // Pulls the boss 22% of the way toward the screen center per second against its sideways
        // sine sway.
        e.x += (centerX - e.x) * 0.22f * dt
        e.spin += dt * 0.8f
        val margin = e.radius + 14f
        e.x = e.x.coerceIn(margin, screenWidth - margin)
    }

    private fun spawnEnemyBulletDown(
        e: Enemy,
        damage: Int,
        laserSprite: String,
        xOffset: Float = 0f
    ) {
        // Once MAX_ENEMY_BULLETS are alive, new shots are dropped silently and the shooter's timer
        // is still reset.
        if (enemyBullets.size >= MAX_ENEMY_BULLETS) return
        val ox = e.x + xOffset
        val oy = e.y + e.radius * 0.9f
        val speed = screenHeight * 0.48f
        // Horizontal velocity is 45% of the gap to the player, limited to ±18% of width. With the
        // player 200 px to the right, the shot gets vx 90.
        val leadX = ((player.x - ox) * 0.45f).coerceIn(-screenWidth * 0.18f, screenWidth * 0.18f)
        enemyBullets += EnemyBullet(
            x = ox,
            y = oy,
            vx = leadX,
            vy = speed,
            radius = 7f,
            damage = damage,
            laserSprite = laserSprite
        )
    }

    /**
     * Movimento mais complexo que meteoros: oscilação senoidal, evasão de obstáculos próximos
     * e leve manobrismo em relação ao jogador.
     */
    private fun updateSpaceship(e: Enemy, dt: Float, speedMul: Float) {
        // phase drives the sideways sine sway, and orbitSign picks the direction ships circle
        // around obstacles.
        e.phase += dt
        var fallSpeed = e.baseSpeed * speedMul * 0.82f
        var lateralVx = sin(e.phase * 2.4f) * screenWidth * 0.028f

        var nearest: Enemy? = null
        var nearestDist = Float.MAX_VALUE
        for (other in enemies) {
            // Avoidance considers only non-ship enemies from slightly above the ship to 55% of the
            // screen height below it.
            if (other === e || other.kind.isSpaceship()) continue
            val dy = other.y - e.y
            if (dy < -other.radius * 2f || dy > screenHeight * 0.55f) continue
            val dist = hypot(other.x - e.x, other.y - e.y)
            if (dist < nearestDist) {
                nearestDist = dist
                nearest = other
            }
        }

        if (nearest != null) {
            val ox = nearest.x - e.x
            val oy = nearest.y - e.y
            val d = hypot(ox, oy).coerceAtLeast(1f)
            val avoidRange = (nearest.radius + e.radius) * 2.3f
            // When very close, the ship pushes sideways away from the obstacle and slows its fall.
            if (d < avoidRange * 0.7f) {
                val push = ox / d
                lateralVx -= push * screenWidth * 0.24f
                fallSpeed -= screenHeight * 0.012f
            } else if (d < avoidRange * 3.2f) {
                lateralVx += (-oy / d) * e.orbitSign * screenWidth * 0.11f
                lateralVx += (ox / d) * screenWidth * 0.025f
                fallSpeed *= 0.94f
            }
        }

        val dxPlayer = player.x - e.x
        // Drifts toward the player's x at 6% of the gap per second, with the gap capped at a
        // quarter of the width.
        lateralVx += dxPlayer.coerceIn(-screenWidth * 0.25f, screenWidth * 0.25f) * 0.06f

        e.x += lateralVx * dt
        e.y += fallSpeed * dt
        e.spin += dt * 1.2f

        val margin = e.radius + 10f
        e.x = e.x.coerceIn(margin, screenWidth - margin)
    }

    private fun enemyBulletDamage(eb: EnemyBullet) = eb.damage

    /**
     * Contact circles are smaller than each enemy's radius by a per-kind factor. The drone is the
     * most forgiving at 72%.
     */
    private fun collisionRadius(e: Enemy): Float = when (e.kind) {
        EnemyKind.BOSS -> e.radius * 0.92f
        EnemyKind.DRONE -> e.radius * 0.72f
        EnemyKind.SENTINEL -> e.radius * 0.9f
        EnemyKind.ROCK -> e.radius * 0.82f
        EnemyKind.ICE_COMET -> e.radius * 0.88f
        EnemyKind.METEOR_FIRE -> e.radius * 0.78f
        EnemyKind.CRYSTAL -> e.radius * 0.85f
    }

    /**
     * Raw contact damage before resolveDamage scales it. The boss hits hardest at 78.
     */
    private fun collisionDamage(kind: EnemyKind): Int = when (kind) {
        EnemyKind.METEOR_FIRE -> 52
        EnemyKind.ICE_COMET -> 40
        EnemyKind.CRYSTAL -> 38
        EnemyKind.ROCK -> 34
        EnemyKind.DRONE -> 28
        EnemyKind.SENTINEL -> 58
        EnemyKind.BOSS -> 78
    }

    private fun meteorCount(): Int = enemies.count { it.kind.isMeteor() }

    private fun shipCount(): Int = enemies.count { it.kind.isSpaceship() }

    /** Faixas de spawn distribuídas ao longo da largura (não só centro). */
    private fun nextSpawnX(radius: Float): Float {
        // Splits the usable width into SPAWN_LANES equal lanes and rotates through them. With 3
        // lanes, successive calls use the left, middle and right lane centers, each jittered by up
        // to ±3% of the span.
        val margin = radius + screenWidth * 0.06f
        val span = screenWidth - 2f * margin
        val laneIdx = spawnLane % SPAWN_LANES
        spawnLane++
        val laneW = span / SPAWN_LANES
        val base = margin + (laneIdx + 0.5f) * laneW
        val jitter = (Random.nextFloat() - 0.5f) * span * 0.06f
        return (base + jitter).coerceIn(margin, screenWidth - margin)
    }

    private fun minSpawnSeparation(radius: Float, other: Enemy): Float {
        // The required gap is the combined radii plus 22%, plus a fixed 14% of width, measured
        // center to center.
        val gap = screenWidth * 0.14f
        return (radius + other.radius) * 1.22f + gap
    }

    /**
     * Compares squared distances to avoid square roots. Bosses never block a spawn.
     */
    private fun canSpawnAt(x: Float, y: Float, radius: Float): Boolean {
        for (e in enemies) {
            if (e.kind.isBoss()) continue
            // Enemies already in the lower 42% of the screen are ignored when the candidate sits
            // more than 20% of height above them.
            if (e.y > screenHeight * 0.58f && y < e.y - screenHeight * 0.2f) continue
            val minDist = minSpawnSeparation(radius, e)
            val dx = e.x - x
            val dy = e.y - y
            if (dx * dx + dy * dy < minDist * minDist) return false
        }
        return true
    }

    private fun findSpawnPosition(radius: Float): Pair<Float, Float>? {
        val startY = -radius
        // startY is negative, so the staggers push later tries 2.8, 5.5 and 8 radii further above
        // the top edge.
        val staggers = floatArrayOf(0f, 2.8f * startY, 5.5f * startY, 8f * startY)
        val margin = screenWidth * 0.07f + radius
        // Makes 8 tries. The first 4 use rotating lanes and the rest use random x, and the stagger
        // cycles through its 4 heights twice. It returns null when every try is blocked, and the
        // caller then skips the spawn.
        repeat(8) { tries ->
            val stagger = staggers[tries % staggers.size]
            val baseY = startY - 6f + stagger
            val x = when {
                tries < 4 -> nextSpawnX(radius)
                else -> Random.nextFloat() * (screenWidth - 2f * margin) + margin
            }
            if (canSpawnAt(x, baseY, radius)) return x to baseY
        }
        return null
    }

    /**
     * Two relaxation passes push overlapping non-boss pairs apart along the line between their
     * centers. n is read once, since the list does not change here.
     */
    private fun resolveEnemyOverlaps() {
        val n = enemies.size
        if (n < 2) return
        repeat(2) {
            for (i in 0 until n) {
                val a = enemies[i]
                if (a.kind.isBoss()) continue
                for (j in i + 1 until n) {
                    val b = enemies[j]
                    if (b.kind.isBoss()) continue
                    val dx = b.x - a.x
                    val dy = b.y - a.y
                    val dist = hypot(dx, dy)
                    // The target separation is the combined radii plus 18%, plus 5% of width.
                    // Pairs almost exactly on top of each other are skipped to avoid dividing by
                    // zero.
                    val minDist = (a.radius + b.radius) * 1.18f + screenWidth * 0.05f
                    if (dist >= minDist || dist < 0.001f) continue
                    // Each enemy moves 52% of the overlap horizontally, so a pair slightly
                    // overshoots. Vertical moves are only a quarter of that, so falling speed is
                    // mostly preserved.
                    val push = (minDist - dist) * 0.52f
                    val nx = dx / dist
                    val ny = dy / dist
                    a.x -= nx * push
                    a.y -= ny * push * 0.25f
                    b.x += nx * push
                    b.y += ny * push * 0.25f
                }
            }
        }
        // A final clamp keeps pushed enemies 8 px plus their radius inside the side edges.
        for (e in enemies) {
            if (e.kind.isBoss()) continue
            val r = e.radius + 8f
            e.x = e.x.coerceIn(r, screenWidth - r)
        }
    }

    private fun spawnMeteor(diff: Float) {
        // At most 10 meteors can be alive at once. A full screen simply skips this spawn tick.
        if (meteorCount() >= 10) return
        val kind = pickMeteorKind()
        // The four values are the min and max radius shares and the min and max speed shares for
        // the chosen kind.
        val (minRadius, maxRadius, minSpeed, maxSpeed) = when (kind) {
            EnemyKind.ROCK -> Quad(0.032f, 0.058f, 0.10f, 0.16f)
            EnemyKind.ICE_COMET -> Quad(0.036f, 0.066f, 0.09f, 0.15f)
            EnemyKind.METEOR_FIRE -> Quad(0.026f, 0.046f, 0.11f, 0.18f)
            EnemyKind.CRYSTAL -> Quad(0.028f, 0.050f, 0.08f, 0.14f)
            else -> return
        }
        // The radius is a share of the screen width and the fall speed a share of its height.
        val r = screenWidth * (minRadius + Random.nextFloat() * (maxRadius - minRadius))
        val speed = screenHeight * (minSpeed + Random.nextFloat() * (maxSpeed - minSpeed))
        // If no clear position is found, nothing spawns and the spawn timer has already been
        // reset.
        val (spawnX, spawnY) = findSpawnPosition(r) ?: return
        val maxHp = maxHpFor(kind, diff)
        enemies += Enemy(
            x = spawnX,
            y = spawnY,
            radius = r,
            baseSpeed = speed,
            spin = Random.nextFloat() * 6.28f,
            kind = kind,
            phase = Random.nextFloat() * 6.28f,
            hp = maxHp,
            maxHp = maxHp,
            shootTimer = 0f,
            shipSprite = "",
            orbitSign = if (Random.nextBoolean()) 1f else -1f
        )
    }

    private fun spawnShip(diff: Float) {
        // Ships spawn only while fewer than MAX_SHIPS ships and fewer than MAX_ENEMIES enemies
        // exist.
        if (shipCount() >= MAX_SHIPS || enemies.size >= MAX_ENEMIES) return
        // After 55 s each ship has a 22% chance to be a sentinel. Otherwise it is a drone.
        val kind = if (elapsed > 55f && Random.nextFloat() < 0.22f) {
            EnemyKind.SENTINEL
        } else {
            EnemyKind.DRONE
        }
        val r = screenWidth * if (kind == EnemyKind.DRONE) 0.040f else 0.050f
        val speed = screenHeight * (0.09f + Random.nextFloat() * 0.05f)
        val (spawnX, spawnY) = findSpawnPosition(r) ?: return
        val maxHp = maxHpFor(kind, diff)
        enemies += Enemy(
            x = spawnX,
            y = spawnY,
            radius = r,
            baseSpeed = speed,
            spin = 0f,
            kind = kind,
            phase = Random.nextFloat() * 6.28f,
            hp = maxHp,
            maxHp = maxHp,
            shootTimer = Random.nextFloat() * 0.6f,
            shipSprite = pickShipSprite(kind),
            orbitSign = if (Random.nextBoolean()) 1f else -1f
        )
    }

    private fun pickShipSprite(kind: EnemyKind): String {
        val pool = when (kind) {
            EnemyKind.SENTINEL -> arrayOf("enemyRed", "enemyBlue", "ufoRed", "ufoBlue")
            else -> arrayOf("enemyGreen", "enemyBlack", "enemyBlue", "enemyRed")
        }
        val pick = pool[Random.nextInt(pool.size)]
        return when {
            // Names starting with ufo take no number. Others get a suffix from 1 to 5, since the
            // upper bound of nextInt is exclusive.
            pick.startsWith("ufo") -> "$pick.png"
            else -> "$pick${Random.nextInt(1, 6)}.png"
        }
    }

    private data class Quad(val a: Float, val b: Float, val c: Float, val d: Float)

    private fun maxHpFor(kind: EnemyKind, diff: Float): Int {
        /**
         * Extra HP is the whole part of diff − 1, clamped to 0..5. At elapsed 50 s, diff 3.5 gives
         * +2.
         */
        val scale = (diff - 1f).toInt().coerceIn(0, 5)
        return when (kind) {
            EnemyKind.ROCK -> 4 + scale
            EnemyKind.ICE_COMET -> 5 + scale
            EnemyKind.METEOR_FIRE -> 3 + scale
            EnemyKind.CRYSTAL -> 6 + scale
            EnemyKind.DRONE -> 4 + scale
            EnemyKind.SENTINEL -> 9 + scale
            EnemyKind.BOSS -> 0
        }
    }

    private fun scoreForKill(e: Enemy): Int = when (e.kind) {
        EnemyKind.METEOR_FIRE -> 70
        EnemyKind.ROCK -> 90
        EnemyKind.ICE_COMET -> 110
        EnemyKind.CRYSTAL -> 130
        EnemyKind.DRONE -> 150
        EnemyKind.SENTINEL -> 220
        EnemyKind.BOSS -> 900 + e.bossTier * 250
    }

    private fun xpForKill(e: Enemy): Int = when (e.kind) {
        EnemyKind.METEOR_FIRE -> 10
        EnemyKind.ROCK -> 12
        EnemyKind.ICE_COMET -> 14
        EnemyKind.CRYSTAL -> 16
        EnemyKind.DRONE -> 18
        EnemyKind.SENTINEL -> 28
        EnemyKind.BOSS -> 140 + e.bossTier * 35
    }

    /**
     * Before 15 s the mix is 58% rock, 30% fire and 12% ice. Up to 40 s it is 38/24/24/14 with
     * crystals. After that it is 28/26/26/20.
     */
    private fun pickMeteorKind(): EnemyKind {
        val r = Random.nextFloat()
        return when {
            elapsed < 15f -> when {
                r < 0.58f -> EnemyKind.ROCK
                r < 0.88f -> EnemyKind.METEOR_FIRE
                else -> EnemyKind.ICE_COMET
            }
            elapsed < 40f -> when {
                r < 0.38f -> EnemyKind.ROCK
                r < 0.62f -> EnemyKind.METEOR_FIRE
                r < 0.86f -> EnemyKind.ICE_COMET
                else -> EnemyKind.CRYSTAL
            }
            else -> when {
                r < 0.28f -> EnemyKind.ROCK
                r < 0.54f -> EnemyKind.METEOR_FIRE
                r < 0.80f -> EnemyKind.ICE_COMET
                else -> EnemyKind.CRYSTAL
            }
        }
    }

    private fun spawnStarPickup() {
        if (stars.size >= MAX_STARS) return
        // x keeps the whole pickup on screen, and y = −r starts it just above the top edge. The
        // coin and heal spawners below follow the same rule.
        val r = screenWidth * 0.02f
        stars += PickupStar(
            x = r + Random.nextFloat() * (screenWidth - 2f * r),
            y = -r,
            radius = r,
            speed = screenHeight * 0.26f,
            pulse = Random.nextFloat() * 6.28f
        )
    }

    private fun spawnCoinPickup() {
        if (coins.size >= MAX_COINS) return
        val r = screenWidth * 0.028f
        coins += PickupCoin(
            x = r + Random.nextFloat() * (screenWidth - 2f * r),
            y = -r,
            radius = r,
            speed = screenHeight * 0.24f,
            pulse = Random.nextFloat() * 6.28f,
            rotation = Random.nextFloat() * 360f
        )
    }

    private fun spawnHealPickup() {
        if (heals.size >= MAX_HEALS) return
        val r = screenWidth * 0.024f
        heals += PickupHeal(
            x = r + Random.nextFloat() * (screenWidth - 2f * r),
            y = -r,
            radius = r,
            speed = screenHeight * 0.22f,
            pulse = Random.nextFloat() * 6.28f
        )
    }

    /**
     * Runs once, when HP first reaches zero, because both damage paths return early after
     * isGameOver is set.
     */
    private fun endGame() {
        sound?.playGameOver()
        isGameOver = true
        deathExplosionX = player.x
        deathExplosionY = player.y
        deathExplosionActive = true
        // Best score is only ever raised, and the field is then synced from prefs.
        if (score > prefs.bestScore) {
            prefs.bestScore = score
        }
        bestScore = prefs.bestScore
        lastRunEtherShards = etherShardsThisRun
        // The ether reward adds four parts. Time pays 1 per 16 s, up to 28. Score pays 1 per 1800
        // points, up to 75. Level pays 3 per level, up to 50. For 160 s, a score of 9000 and level
        // 7, that is shards + 10 + 5 + 21.
        lastRunEtherTimeBonus = (elapsed / 16f).toInt().coerceIn(0, 28)
        lastRunEtherScoreBonus = (score / 1800).coerceIn(0, 75)
        lastRunEtherLevelBonus = (runLevel * 3).coerceIn(0, 50)
        lastRunEtherTotal = lastRunEtherShards + lastRunEtherTimeBonus +
            lastRunEtherScoreBonus + lastRunEtherLevelBonus
        prefs.ether += lastRunEtherTotal
        // Pilot XP is 8 per run level plus 1 per 400 points of score.
        prefs.grantPilotXp(runLevel * 8 + score / 400)
    }

    /**
     * Has no effect before a run starts or after game over.
     */
    fun togglePause() {
        if (!gameplayActive || isGameOver) return
        isPaused = !isPaused
    }

    /**
     * Each call returns a fresh copy, so later changes made by update do not alter a list already
     * handed out.
     */
    fun getEnemies(): List<Enemy> = enemies.toList()
    fun getBullets(): List<Bullet> = bullets.toList()
    fun getEnemyBullets(): List<EnemyBullet> = enemyBullets.toList()
    fun getStars(): List<PickupStar> = stars.toList()
    fun getCoins(): List<PickupCoin> = coins.toList()
    fun getHeals(): List<PickupHeal> = heals.toList()

    /**
     * Optional. Every play call uses ?., so the engine runs silently while it is null.
     */
    var sound: SoundManager? = null

    companion object {
        /** Invulnerabilidade após tomar tiro inimigo. */
        private const val INVULN_BULLET_SEC = 0.55f

        /** Invulnerabilidade curta após contato com o corpo de um inimigo. */
        private const val BUMP_INVULN_SEC = 0.28f
        /**
         * Caps on live objects. Spawners return early at these counts.
         */
        private const val SPAWN_LANES = 3
        private const val MAX_BULLETS = 36
        private const val MAX_ENEMY_BULLETS = 14
        private const val MAX_STARS = 12
        private const val MAX_COINS = 10
        private const val MAX_HEALS = 4
        private const val MAX_ENEMIES = 12
        private const val MAX_SHIPS = 2
    }
}
