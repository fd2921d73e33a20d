/*
 * Immutable skin record: name, ether price, tier and five Ints for glow and hull.
 */
package com.prirotra.game

data class Skin(
    val id: Int,
    val name: String,
    val priceEther: Int,
    val tier: SkinTier,
    val glowStart: Int,
    val glowMid: Int,
    val hullTop: Int,
    val hullBottom: Int,
    val accent: Int,
)
