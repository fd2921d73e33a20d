/*
 * Describes one upgrade: its display texts, level cap and linear price terms.
 */
package com.prirotra.game

data class UpgradeDef(
    val id: UpgradeId,
    val title: String,
    val shortDesc: String,
    val maxLevel: Int,
    val baseCost: Int,
    val costStep: Int,
)
