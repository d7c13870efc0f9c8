/*
 * Maps suit names to one-letter codes, passing unknown suits through unchanged.
 */
package net.belrorio.nativeapp.ui.game

internal fun shortSuit(suit: String): String {
    return when (suit) {
        "spades" -> "S"
        "hearts" -> "H"
        "diamonds" -> "D"
        "clubs" -> "C"
        else -> suit
    }
}
