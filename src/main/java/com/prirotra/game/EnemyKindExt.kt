/*
 * Groups enemy kinds: meteors are all kinds that are neither spaceships nor the boss.
 */
package com.prirotra.game

fun EnemyKind.isBoss(): Boolean = this == EnemyKind.BOSS

fun EnemyKind.isSpaceship(): Boolean =
    this == EnemyKind.DRONE || this == EnemyKind.SENTINEL

fun EnemyKind.isMeteor(): Boolean =
    !isSpaceship() && !isBoss()
