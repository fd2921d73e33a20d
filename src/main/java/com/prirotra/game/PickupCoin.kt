/*
 * Coin that falls at its speed on each update while its pulse and spin advance.
 */
package com.prirotra.game

data class PickupCoin(
    var x: Float,
    var y: Float,
    val radius: Float,
    var speed: Float,
    var pulse: Float,
    var rotation: Float
) {
    fun update(dt: Float) {
        y += speed * dt
        pulse += dt * 6f
        rotation += dt * 140f
    }
}
