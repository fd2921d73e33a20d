/*
 * Identifies each upgrade. UpgradeCatalog keeps one definition per value.
 */
package com.prirotra.game

enum class UpgradeId {
    HULL, CANNON, REACTOR, SHIELD, MAGNET, REPAIR
}
