/*
 * Keeps meta-progress in one private SharedPreferences file: score, currency, skins, pilot
 * progress and upgrade levels. Every write goes through apply, one edit per setter. Upgrade reads
 * and writes are clamped to the UpgradeCatalog maximum, and tryBuyUpgrade combines a level check,
 * a price lookup, an ether debit and a level write.
 */
package com.prirotra.game

import android.content.Context

class PrefsStore(context: Context) {
    private val sp = context.applicationContext.getSharedPreferences("cosmic_prefs", Context.MODE_PRIVATE)

    var bestScore: Int
        get() = sp.getInt(KEY_BEST, 0)
        set(v) = sp.edit().putInt(KEY_BEST, v).apply()

    /**
     * Negative amounts are stored as 0, so a debit can never leave a negative balance.
     */
    var ether: Int
        get() = sp.getInt(KEY_COINS, 0)
        set(v) = sp.edit().putInt(KEY_COINS, v.coerceAtLeast(0)).apply()

    /**
     * Clamped to 0..19, the same range the unlock mask covers. Whether the skin is unlocked is not
     * checked here.
     */
    var skinIndex: Int
        get() = sp.getInt(KEY_SKIN, 0)
        set(v) = sp.edit().putInt(KEY_SKIN, v.coerceIn(0, 19)).apply()

    /** Битовая маска разблокировок (индексы скинов). */
    var unlockedSkinMask: Int
        get() = sp.getInt(KEY_SKIN_MASK, 1)
        private set(v) = sp.edit().putInt(KEY_SKIN_MASK, v).apply()

    var pilotLevel: Int
        get() = sp.getInt(KEY_PILOT_LVL, 1).coerceAtLeast(1)
        private set(v) = sp.edit().putInt(KEY_PILOT_LVL, v).apply()

    var pilotXp: Int
        get() = sp.getInt(KEY_PILOT_XP, 0).coerceAtLeast(0)
        private set(v) = sp.edit().putInt(KEY_PILOT_XP, v).apply()

    /**
     * Bit i marks skin i as unlocked. The default mask of 1 leaves only skin 0 open, so index 3
     * tests (mask shr 3) and 1.
     */
    fun isSkinUnlocked(index: Int): Boolean =
        index in 0..19 && ((unlockedSkinMask shr index) and 1) == 1

    fun unlockSkin(index: Int) {
        if (index !in 0..19) return
        // ORing in the bit makes repeat unlocks harmless; for example, mask 1 with index 2 becomes
        // 5.
        unlockedSkinMask = unlockedSkinMask or (1 shl index)
    }

    fun getUpgradeLevel(id: UpgradeId): Int {
        val def = UpgradeCatalog.def(id)
        return sp.getInt(upgradeKey(id), 0).coerceIn(0, def.maxLevel)
    }

    fun setUpgradeLevel(id: UpgradeId, level: Int) {
        val def = UpgradeCatalog.def(id)
        sp.edit().putInt(upgradeKey(id), level.coerceIn(0, def.maxLevel)).apply()
    }

    /**
     * Returns false without spending when the upgrade is already at its maximum or ether is short.
     * Otherwise level 2 buys level 3 for price(id, 3).
     */
    fun tryBuyUpgrade(id: UpgradeId): Boolean {
        val cur = getUpgradeLevel(id)
        val next = cur + 1
        if (next > UpgradeCatalog.def(id).maxLevel) return false
        val price = UpgradeCatalog.price(id, next)
        if (ether < price) return false
        ether -= price
        setUpgradeLevel(id, next)
        return true
    }

    /**
     * Carries XP across levels: each pass spends xpToNextLevel(lvl) and raises the level. It stops
     * at 99, where any surplus stays stored as XP.
     */
    fun grantPilotXp(amount: Int) {
        var lvl = pilotLevel
        var xp = pilotXp + amount
        while (xp >= LevelSystem.xpToNextLevel(lvl) && lvl < 99) {
            xp -= LevelSystem.xpToNextLevel(lvl)
            lvl++
        }
        pilotLevel = lvl
        pilotXp = xp
    }

    /**
     * The when has no else branch, so adding an UpgradeId value will not compile until it is given
     * a key here.
     */
    private fun upgradeKey(id: UpgradeId): String = when (id) {
        UpgradeId.HULL -> KEY_UPG_HULL
        UpgradeId.CANNON -> KEY_UPG_CANNON
        UpgradeId.REACTOR -> KEY_UPG_REACTOR
        UpgradeId.SHIELD -> KEY_UPG_SHIELD
        UpgradeId.MAGNET -> KEY_UPG_MAGNET
        UpgradeId.REPAIR -> KEY_UPG_REPAIR
    }

    companion object {
        private const val KEY_BEST = "best"
        private const val KEY_COINS = "coins"
        private const val KEY_PILOT_LVL = "pilot_lvl"
        private const val KEY_PILOT_XP = "pilot_xp"
        private const val KEY_SKIN = "skin"
        private const val KEY_SKIN_MASK = "skin_mask"
        private const val KEY_UPG_CANNON = "upg_cannon"
        private const val KEY_UPG_HULL = "upg_hull"
        private const val KEY_UPG_MAGNET = "upg_magnet"
        private const val KEY_UPG_REACTOR = "upg_reactor"
        private const val KEY_UPG_REPAIR = "upg_repair"
        private const val KEY_UPG_SHIELD = "upg_shield"
    }
}
