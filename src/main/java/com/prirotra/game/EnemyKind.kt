/*
 * Enemy types, which the extension functions group into meteors, spaceships and the boss.
 */
package com.prirotra.game

enum class EnemyKind {
    ROCK,
    ICE_COMET,
    METEOR_FIRE,
    CRYSTAL,
    DRONE,
    SENTINEL,
    BOSS,
}
