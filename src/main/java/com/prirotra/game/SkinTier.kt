/*
 * Rarity tiers for skins; each carries a Russian display label and an accent color parsed when the
 * enum initializes.
 */
package com.prirotra.game

import android.graphics.Color

enum class SkinTier(val labelRu: String, val accentColor: Int) {
    COMMON("Обычный", Color.parseColor("#90A4AE")),
    UNCOMMON("Необычный", Color.parseColor("#66BB6A")),
    RARE("Редкий", Color.parseColor("#42A5F5")),
    EPIC("Эпический", Color.parseColor("#AB47BC")),
    LEGENDARY("Легендарный", Color.parseColor("#FFD740")),
}
