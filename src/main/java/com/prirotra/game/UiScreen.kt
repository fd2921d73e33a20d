/*
 * Lists the app's screens, from the main menu to active play.
 */
package com.prirotra.game

enum class UiScreen {
    MAIN_MENU, DONATE, SKINS, UPGRADES, PLAYING,
}
