package com.prirotra.game

/**
 * Mutable 2D point; GameEngine moves the player through x and y.
 */
data class Vec2(var x: Float, var y: Float)
