/*
 * Heal pickup that falls at speed per second while its pulse phase grows.
 */
package com.prirotra.game

data class PickupHeal(
    var x: Float,
    var y: Float,
    val radius: Float,
    var speed: Float,
    var pulse: Float,
) {
    fun update(dt: Float) {
        y += speed * dt
        pulse += dt * 4.5f
    }
}
