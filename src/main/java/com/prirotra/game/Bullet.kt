/*
 * Moves a shot toward smaller y at a fixed speed and advances its animation clock.
 */
package com.prirotra.game

data class Bullet(
    var x: Float,
    var y: Float,
    val speed: Float,
    var animTime: Float = 0f,
) {
    fun update(dt: Float) {
        y -= speed * dt
        animTime += dt
    }
}
