/*
 * Turns stored upgrade levels and the current run level into combat stats with fixed formulas.
 * Each level comes from PrefsStore already clamped to its catalog maximum.
 */
package com.prirotra.game

/**
 * Производные от улучшений и уровня в забеге.
 */
data class PlayerStats(
    val maxHp: Int,
    val bulletDamage: Int,
    val fireCooldownSec: Float,
    val damageReduction: Float,
    val magnetMul: Float,
    val regenIntervalSec: Float,
) {
    companion object {
        fun from(prefs: PrefsStore, runLevel: Int): PlayerStats {
            val hull = prefs.getUpgradeLevel(UpgradeId.HULL)
            val cannon = prefs.getUpgradeLevel(UpgradeId.CANNON)
            val reactor = prefs.getUpgradeLevel(UpgradeId.REACTOR)
            val shield = prefs.getUpgradeLevel(UpgradeId.SHIELD)
            val magnet = prefs.getUpgradeLevel(UpgradeId.MAGNET)
            val repair = prefs.getUpgradeLevel(UpgradeId.REPAIR)
            // Example: hull 2 and runLevel 5 give maxHp 100+44+20=164. Reactor 3 gives a cooldown
            // of 0.095*0.745≈0.071 s. Repair 0 effectively disables regen with 9999 s, and repair
            // 6 gives 14-9.6=4.4, raised to 5.
            return PlayerStats(
                maxHp = 100 + hull * 22 + runLevel * 4,
                bulletDamage = 1 + cannon + runLevel / 4,
                fireCooldownSec = (0.095f * (1f - reactor * 0.085f)).coerceIn(0.045f, 0.1f),
                damageReduction = (shield * 0.08f + runLevel * 0.015f).coerceIn(0f, 0.4f),
                magnetMul = 1f + magnet * 0.14f,
                regenIntervalSec = if (repair <= 0) 9999f else (14f - repair * 1.6f).coerceAtLeast(5f),
            )
        }
    }
}
