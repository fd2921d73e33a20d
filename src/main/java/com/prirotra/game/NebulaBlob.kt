/*
 * Position of a nebula blob, which can change, plus its fixed radius, drift and hue.
 */
package com.prirotra.game

data class NebulaBlob(
    var x: Float,
    var y: Float,
    val radius: Float,
    val drift: Float,
    val hue: Float
)
