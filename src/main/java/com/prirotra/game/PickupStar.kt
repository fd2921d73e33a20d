/*
 * Star pickup falling at speed per second, with pulse growing 5 per second.
 */
package com.prirotra.game

data class PickupStar(
    var x: Float,
    var y: Float,
    val radius: Float,
    var speed: Float,
    var pulse: Float,
) {
    fun update(dt: Float) {
        y += speed * dt
        pulse += dt * 5f
    }
}
