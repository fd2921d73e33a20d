/*
 * Defines the fixed list of buyable ship skins and the rules for owning them. Each skin has an
 * ether price, a rarity tier worked out from its position, and five colors. isUnlocked and
 * tryPurchase both look a skin up by index in ALL and treat a zero price as already owned.
 * Otherwise they defer to the unlocked flags in PrefsStore. tryPurchase is the only path here that
 * spends ether and records an unlock. An index outside the list makes both return false.
 */
package com.prirotra.game

import android.graphics.Color

/** Каталог из 20 скинов корабля. */
object SkinCatalog {
    /**
     * Keep this equal to the sizes of prices and ALL; nothing here ties them together.
     */
    const val COUNT = 20

    /** Цены в эфире (индекс = гладкий рост, первый — бесплатный). */
    private val prices = listOf(
        0, 220, 420, 680, 950, 1250, 1600, 2000, 2500, 3100,
        3800, 4600, 5600, 6800, 8200, 9800, 11800, 14200, 16800, 19800,
    )

    /**
     * prices is declared above ALL so that it is already set when these entries read from it;
     * object properties initialize top to bottom. Each id equals its list position, which is also
     * the index used by prices, tier, isUnlocked and tryPurchase. The five colors are passed
     * positionally in the order Skin declares them.
     */
    val ALL: List<Skin> = listOf(
        Skin(0, "Кадет", prices[0], tier(0), Color.parseColor("#5C6BC0"), Color.parseColor("#40C4FF"), Color.parseColor("#90CAF9"), Color.parseColor("#1565C0"), Color.WHITE),
        Skin(1, "Серый шёлк", prices[1], tier(1), Color.parseColor("#78909C"), Color.parseColor("#B0BEC5"), Color.parseColor("#ECEFF1"), Color.parseColor("#455A64"), Color.parseColor("#CFD8DC")),
        Skin(2, "Пыль Марса", prices[2], tier(2), Color.parseColor("#8D6E63"), Color.parseColor("#FFAB91"), Color.parseColor("#FFCCBC"), Color.parseColor("#5D4037"), Color.parseColor("#FFE0B2")),
        Skin(3, "Лунный след", prices[3], tier(3), Color.parseColor("#B0BEC5"), Color.parseColor("#ECEFF1"), Color.WHITE, Color.parseColor("#607D8B"), Color.parseColor("#263238")),
        Skin(4, "Изумруд", prices[4], tier(4), Color.parseColor("#00C853"), Color.parseColor("#69F0AE"), Color.parseColor("#B9F6CA"), Color.parseColor("#1B5E20"), Color.parseColor("#E8F5E9")),
        Skin(5, "Сапфир", prices[5], tier(5), Color.parseColor("#1565C0"), Color.parseColor("#42A5F5"), Color.parseColor("#90CAF9"), Color.parseColor("#0D47A1"), Color.parseColor("#E3F2FD")),
        Skin(6, "Аметист", prices[6], tier(6), Color.parseColor("#7E57C2"), Color.parseColor("#B388FF"), Color.parseColor("#E1BEE7"), Color.parseColor("#4527A0"), Color.parseColor("#F3E5F5")),
        Skin(7, "Янтарь", prices[7], tier(7), Color.parseColor("#FF8F00"), Color.parseColor("#FFCA28"), Color.parseColor("#FFECB3"), Color.parseColor("#E65100"), Color.parseColor("#FFF8E1")),
        Skin(8, "Полярное сияние", prices[8], tier(8), Color.parseColor("#00E5FF"), Color.parseColor("#84FFFF"), Color.parseColor("#E0F7FA"), Color.parseColor("#006064"), Color.parseColor("#B2EBF2")),
        Skin(9, "Кармин", prices[9], tier(9), Color.parseColor("#C62828"), Color.parseColor("#FF5252"), Color.parseColor("#FFCDD2"), Color.parseColor("#B71C1C"), Color.parseColor("#FFEBEE")),
        Skin(10, "Кобальт", prices[10], tier(10), Color.parseColor("#283593"), Color.parseColor("#536DFE"), Color.parseColor("#9FA8DA"), Color.parseColor("#1A237E"), Color.parseColor("#E8EAF6")),
        Skin(11, "Магма", prices[11], tier(11), Color.parseColor("#FF6D00"), Color.parseColor("#FF9100"), Color.parseColor("#FFE0B2"), Color.parseColor("#BF360C"), Color.parseColor("#FFF3E0")),
        Skin(12, "Туманность", prices[12], tier(12), Color.parseColor("#AD1457"), Color.parseColor("#F06292"), Color.parseColor("#F8BBD0"), Color.parseColor("#880E4F"), Color.parseColor("#FCE4EC")),
        Skin(13, "Квазар", prices[13], tier(13), Color.parseColor("#311B92"), Color.parseColor("#7C4DFF"), Color.parseColor("#D1C4E9"), Color.parseColor("#1A237E"), Color.parseColor("#EDE7F6")),
        Skin(14, "Сверхновая", prices[14], tier(14), Color.parseColor("#FF6F00"), Color.parseColor("#FFEA00"), Color.parseColor("#FFF59D"), Color.parseColor("#DD2C00"), Color.parseColor("#FFFDE7")),
        Skin(15, "Гиперион", prices[15], tier(15), Color.parseColor("#00838F"), Color.parseColor("#26C6DA"), Color.parseColor("#B2EBF2"), Color.parseColor("#004D40"), Color.parseColor("#E0F2F1")),
        Skin(16, "Звёздный лорд", prices[16], tier(16), Color.parseColor("#FFD740"), Color.parseColor("#FFECB3"), Color.parseColor("#FFF8E1"), Color.parseColor("#FF6F00"), Color.parseColor("#3E2723")),
        Skin(17, "Пограничье", prices[17], tier(17), Color.parseColor("#00BFA5"), Color.parseColor("#64FFDA"), Color.parseColor("#E0F2F1"), Color.parseColor("#004D40"), Color.parseColor("#A7FFEB")),
        Skin(18, "Сингулярность", prices[18], tier(18), Color.parseColor("#212121"), Color.parseColor("#9C27B0"), Color.parseColor("#E1BEE7"), Color.BLACK, Color.parseColor("#EA80FC")),
        Skin(19, "Эфирный властелин", prices[19], tier(19), Color.parseColor("#FFD54F"), Color.WHITE, Color.parseColor("#FFFDE7"), Color.parseColor("#FF6F00"), Color.parseColor("#00E5FF")),
    )

    /**
     * Groups positions in bands of four: 0–3 common, 4–7 uncommon, 8–11 rare, 12–15 epic, and
     * everything from 16 up is legendary. For example, tier(9) falls in 8..11 and gives RARE.
     */
    private fun tier(i: Int) = when (i) {
        in 0..3 -> SkinTier.COMMON
        in 4..7 -> SkinTier.UNCOMMON
        in 8..11 -> SkinTier.RARE
        in 12..15 -> SkinTier.EPIC
        else -> SkinTier.LEGENDARY
    }

    /**
     * Returns false for any index outside 0 until COUNT. A skin with a price of zero or less,
     * which in this table is only index 0, counts as unlocked without asking prefs.
     */
    fun isUnlocked(prefs: PrefsStore, index: Int): Boolean {
        val skin = ALL.getOrNull(index) ?: return false
        if (skin.priceEther <= 0) return true
        return prefs.isSkinUnlocked(index)
    }

    /**
     * Returns true in three cases: the skin is free, it is already owned, or it was just bought. A
     * caller therefore cannot tell a new purchase from one that already existed. A bad index or
     * too little ether returns false and leaves the store untouched.
     */
    fun tryPurchase(prefs: PrefsStore, index: Int): Boolean {
        val skin = ALL.getOrNull(index) ?: return false
        if (skin.priceEther <= 0) return true
        if (prefs.isSkinUnlocked(index)) return true
        // The balance is read once and the new value is written from that copy. For example, with
        // 1000 ether, buying index 4 (950) leaves 50 and unlocks it, while index 5 (1250) is
        // refused.
        val e = prefs.ether
        // An exact balance is enough: 220 ether buys index 1 and leaves 0.
        if (e < skin.priceEther) return false
        prefs.ether = e - skin.priceEther
        prefs.unlockSkin(index)
        return true
    }
}
