/*
 * Plain record of a mote's position, speed, size and twinkle; nothing here updates it.
 */
package com.prirotra.game

data class DustMote(
    var x: Float,
    var y: Float,
    val speed: Float,
    val size: Float,
    var twinkle: Float,
)
