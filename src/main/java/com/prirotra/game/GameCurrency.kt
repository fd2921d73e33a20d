package com.prirotra.game

/** Валюта игры: «Эфир» / «эфира» */
object GameCurrency {
    /**
     * Symbol shown next to currency amounts.
     */
    const val SYMBOL = "◈"
    /**
     * Nominative and genitive forms for Russian text.
     */
    const val NAME_NOM = "Эфир"
    const val NAME_GEN = "эфира"
}
