/*
 * Converts gained XP into levels, paying 80 + 45 × level per step until XP runs short or level 99,
 * returning (level, leftover XP).
 */
package com.prirotra.game

object LevelSystem {
    fun xpToNextLevel(level: Int): Int = 80 + level * 45

    fun addXp(currentLevel: Int, currentXp: Int, amount: Int): Pair<Int, Int> {
        var level = currentLevel
        var xp = currentXp + amount
        while (xp >= xpToNextLevel(level) && level < 99) {
            xp -= xpToNextLevel(level)
            level++
        }
        return level to xp
    }
}
