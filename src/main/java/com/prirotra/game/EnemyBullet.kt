/*
 * Moves an enemy shot in a straight line by its fixed velocity each update and advances its
 * animation clock.
 */
package com.prirotra.game

data class EnemyBullet(
    var x: Float,
    var y: Float,
    val vx: Float,
    val vy: Float,
    val radius: Float,
    val damage: Int = 22,
    val laserSprite: String = "laserRed07.png",
    var animTime: Float = 0f,
) {
    fun update(dt: Float) {
        x += vx * dt
        y += vy * dt
        animTime += dt
    }
}
