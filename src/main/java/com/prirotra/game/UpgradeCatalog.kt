/*
 * Holds fixed definitions for six upgrades and derives each upgrade's price and display text from
 * its level. Both functions take an upgrade id and look its definition up in ALL.
 */
package com.prirotra.game

object UpgradeCatalog {
    val ALL: List<UpgradeDef> = listOf(
        UpgradeDef(UpgradeId.HULL, "Корпус", "Макс. HP корабля", 8, 65, 45),
        UpgradeDef(UpgradeId.CANNON, "Пушки", "Урон по метеоритам", 8, 75, 50),
        UpgradeDef(UpgradeId.REACTOR, "Реактор", "Скорострельность", 6, 85, 55),
        UpgradeDef(UpgradeId.SHIELD, "Щит", "Меньше урона", 6, 70, 48),
        UpgradeDef(UpgradeId.MAGNET, "Магнит", "Радиус сбора", 5, 55, 40),
        UpgradeDef(UpgradeId.REPAIR, "Ремонт", "Реген HP в бою", 5, 90, 60),
    )

    /**
     * first throws if an id has no entry. ALL has one entry per UpgradeId value.
     */
    fun def(id: UpgradeId): UpgradeDef = ALL.first { it.id == id }

    fun price(id: UpgradeId, nextLevel: Int): Int {
        val d = def(id)
        // A level past the cap costs Int.MAX_VALUE, which no balance can afford.
        if (nextLevel > d.maxLevel) return Int.MAX_VALUE
        // Price grows linearly with level. For example, CANNON at level 3 costs 75 + 50*2 = 175.
        return d.baseCost + d.costStep * (nextLevel - 1)
    }

    fun levelText(id: UpgradeId, level: Int): String = when (id) {
        UpgradeId.HULL -> "HP: ${100 + level * 22}"
        UpgradeId.CANNON -> "Урон: ${1 + level}"
        UpgradeId.REACTOR -> "Огонь: -${level * 9}% пауза"
        UpgradeId.SHIELD -> "-${level * 8}% урона"
        UpgradeId.MAGNET -> "+${level * 14}% сбор"
        // For example, level 4 gives 14 - 6 = 8 seconds, and level 5 gives 6.5, which truncates to
        // 6. No level goes below the 6-second floor.
        UpgradeId.REPAIR -> if (level <= 0) "Нет регенa" else "Реген каждые ${(14f - level * 1.5f).toInt().coerceAtLeast(6)}с"
    }
}
