/*
 * Keeps up to two decorative ships drifting across the menu background, placed and sized relative
 * to the dimensions given by resize. Each update counts down a spawn cooldown, sometimes spawns a
 * ship through one of three patterns that all end in addFlyby, then moves every ship by its
 * velocity plus a sine wobble. A ship is dropped once it is further off screen than 1.4 times its
 * size. activeFlybys returns the live list, so a renderer sees each ship where update last moved
 * it.
 */
package com.prirotra.game

import kotlin.math.atan2
import kotlin.math.sin
import kotlin.random.Random

/**
 * Drifting ships across the menu background — varied skins, sizes, speeds and directions.
 */
class MenuFlybyManager {

    /**
     * One ship: x, y, flameTime and phase advance in update, and every other field is fixed when
     * addFlyby creates it.
     */
    data class Flyby(
        var x: Float,
        var y: Float,
        val vx: Float,
        val vy: Float,
        val skinIndex: Int,
        val size: Float,
        val rotationDeg: Float,
        val alpha: Int,
        val wobblePhase: Float,
        val wobbleAmp: Float,
        var flameTime: Float,
        var phase: Float,
        val drawFlame: Boolean
    )

    private val flybys = mutableListOf<Flyby>()
    private var menuTime = 0f
    private var spawnCooldown = 2.5f
    private var screenW = 1f
    private var screenH = 1f

    /**
     * Skin indices for ordinary ships; cruise ships pick from 15 to 19 instead.
     */
    private val flybySkins = intArrayOf(0, 1, 2, 4, 5, 7, 8, 12, 15, 18)

    /**
     * Keeps both sizes at 1 or more, so spawn positions, speeds and sizes stay positive.
     */
    fun resize(width: Float, height: Float) {
        screenW = width.coerceAtLeast(1f)
        screenH = height.coerceAtLeast(1f)
    }

    fun reset() {
        flybys.clear()
        spawnCooldown = 1.8f
        menuTime = 0f
    }

    fun update(dt: Float) {
        menuTime += dt
        spawnCooldown -= dt

        // A due attempt spawns with 42% chance and then waits 4.5 to 10 s, while a miss retries
        // after 0.9 to 2.3 s. No attempt is made while two ships are up, so the cooldown keeps
        // running negative until one leaves.
        if (spawnCooldown <= 0f && flybys.size < 2) {
            if (Random.nextFloat() < 0.42f) {
                spawnRandom()
                spawnCooldown = 4.5f + Random.nextFloat() * 5.5f
            } else {
                spawnCooldown = 0.9f + Random.nextFloat() * 1.4f
            }
        }

        val iter = flybys.iterator()
        while (iter.hasNext()) {
            val f = iter.next()
            f.x += f.vx * dt
            f.y += f.vy * dt
            // The wobble changes only y, not rotationDeg, which keeps the angle of the base
            // velocity.
            f.y += sin(menuTime * 2.8f + f.wobblePhase) * f.wobbleAmp * dt
            f.flameTime += dt
            f.phase += dt
            // Each pattern starts its ship closer to the edge than this margin (horizontal offset
            // 0.12 screenW against a margin of at least 0.154 screenW; cruise 0.2 against at least
            // 0.238), so a new ship is not removed before it enters.
            val margin = f.size * 1.4f
            if (f.x < -margin || f.x > screenW + margin || f.y < -margin || f.y > screenH + margin) {
                iter.remove()
            }
        }
    }

    fun activeFlybys(): List<Flyby> = flybys

    private fun spawnRandom() {
        // Values 0, 3 and 4 all give a horizontal pass, so that pattern is picked 3 times in 5.
        val type = Random.nextInt(5)
        when (type) {
            0 -> spawnHorizontal(Random.nextBoolean())
            1 -> spawnDiagonal()
            2 -> spawnCruise()
            else -> spawnHorizontal(Random.nextBoolean())
        }
    }

    /** Classic flyby — crosses the screen horizontally. */
    private fun spawnHorizontal(leftToRight: Boolean) {
        val y = screenH * (0.12f + Random.nextFloat() * 0.72f)
        val speed = screenW * (0.14f + Random.nextFloat() * 0.12f)
        val size = 0.11f + Random.nextFloat() * 0.05f
        addFlyby(
            startX = if (leftToRight) -screenW * 0.12f else screenW * 1.12f,
            y = y,
            vx = if (leftToRight) speed else -speed,
            vy = 0f,
            sizeMul = size,
            alpha = 150 + Random.nextInt(50)
        )
    }

    /** Diagonal sweep with gentle vertical drift. */
    private fun spawnDiagonal() {
        val leftToRight = Random.nextBoolean()
        val startX = if (leftToRight) -screenW * 0.1f else screenW * 1.1f
        val y = screenH * (0.08f + Random.nextFloat() * 0.35f)
        val speed = screenW * 0.11f
        val drift = screenH * 0.045f
        addFlyby(
            startX = startX,
            y = y,
            vx = if (leftToRight) speed else -speed,
            vy = drift,
            sizeMul = 0.09f + Random.nextFloat() * 0.04f,
            alpha = 130 + Random.nextInt(40)
        )
    }

    /** Slow, elegant cruise — larger ship, higher opacity, fewer spawns. */
    private fun spawnCruise() {
        // Skips 45% of cruise spawns, but update applies the long cooldown either way, so cruise
        // ships appear less often than the 1-in-5 roll suggests.
        if (Random.nextFloat() > 0.55f) return
        val leftToRight = Random.nextBoolean()
        val y = screenH * (0.22f + Random.nextFloat() * 0.45f)
        val speed = screenW * 0.075f
        addFlyby(
            startX = if (leftToRight) -screenW * 0.2f else screenW * 1.2f,
            y = y,
            vx = if (leftToRight) speed else -speed,
            vy = screenH * 0.008f,
            sizeMul = 0.17f + Random.nextFloat() * 0.04f,
            alpha = 175 + Random.nextInt(35),
            legendary = true
        )
    }

    private fun addFlyby(
        startX: Float,
        y: Float,
        vx: Float,
        vy: Float,
        sizeMul: Float,
        alpha: Int,
        legendary: Boolean = false
    ) {
        val skin = if (legendary) {
            intArrayOf(15, 16, 17, 18, 19).random()
        } else {
            flybySkins[Random.nextInt(flybySkins.size)]
        }
        // Turns the skin to face its travel direction plus 90 degrees: left to right with vy 0
        // gives atan2(0, +) = 0, so 90, and right to left gives 180 + 90 = 270.
        val rotation = Math.toDegrees(atan2(vy.toDouble(), vx.toDouble())).toFloat() + 90f
        flybys.add(
            Flyby(
                x = startX,
                y = y,
                vx = vx,
                vy = vy,
                skinIndex = skin.coerceIn(0, 19),
                size = screenW * sizeMul,
                rotationDeg = rotation,
                alpha = alpha.coerceIn(90, 230),
                wobblePhase = Random.nextFloat() * 6.28f,
                wobbleAmp = screenH * (0.012f + Random.nextFloat() * 0.018f),
                flameTime = Random.nextFloat() * 2f,
                phase = Random.nextFloat() * 6.28f,
                drawFlame = true
            )
        )
    }
}
